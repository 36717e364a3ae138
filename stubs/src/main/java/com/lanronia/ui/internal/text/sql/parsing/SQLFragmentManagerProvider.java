package com.lanronia.ui.internal.text.sql.parsing;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * Stand-in for the host's SQL fragment manager provider: splits a region of a document into its
 * statements at the semicolons outside quotes ('...', "...") and comments (-- ..., /* ... *&#47;),
 * dropping the blank ones. The split is the same for every parser version.
 */
public class SQLFragmentManagerProvider {

	private static final SQLFragmentManagerProvider INSTANCE = new SQLFragmentManagerProvider();

	private SQLFragmentManagerProvider() {
	}

	public static SQLFragmentManagerProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the statements of the region; none when the region lies outside the document
	 */
	public IFragmentManager getFragmentManager(EnumParserVersion parserVersion, IDocument document, IRegion region) {
		try {
			return new FragmentManager(document.get(region.getOffset(), region.getLength()));
		} catch (BadLocationException e) {
			return new FragmentManager(""); //$NON-NLS-1$
		}
	}

	private static final class FragmentManager implements IFragmentManager {

		private final String text;

		private final List<String> statements = new ArrayList<String>();

		FragmentManager(String text) {
			this.text = text;
			int start = 0;
			int i = 0;
			while (i < text.length()) {
				char c = text.charAt(i);
				if (c == '\'' || c == '"') {
					int end = text.indexOf(c, i + 1);
					i = end < 0 ? text.length() : end + 1;
				} else if (text.startsWith("--", i)) { //$NON-NLS-1$
					int end = text.indexOf('\n', i);
					i = end < 0 ? text.length() : end + 1;
				} else if (text.startsWith("/*", i)) { //$NON-NLS-1$
					int end = text.indexOf("*/", i + 2); //$NON-NLS-1$
					i = end < 0 ? text.length() : end + 2;
				} else if (c == ';') {
					add(start, i, i + 1);
					start = ++i;
				} else {
					i++;
				}
			}
			add(start, text.length(), text.length());
		}

		/**
		 * Adds the statement from start to end (its semicolon excluded) unless it is blank.
		 */
		private void add(int start, int end, int endWithSemicolon) {
			if (!text.substring(start, end).isBlank()) {
				statements.add(text.substring(start, endWithSemicolon).strip());
			}
		}

		@Override
		public int getStatementCount() {
			return statements.size();
		}

		@Override
		public String getStatement(int index) {
			return statements.get(index);
		}

		@Override
		public String getText() {
			return text;
		}
	}
}

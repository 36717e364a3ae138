package com.lanronia.ui.text.sql;

import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the host's SQL source viewer configuration: highlights the keywords of the parser
 * version's dialect, string literals and comments.
 */
public class SQLSourceViewerConfiguration extends SourceViewerConfiguration {

	private static final String KEYWORDS = "SELECT FROM WHERE AND OR NOT NULL IS IN EXISTS BETWEEN LIKE AS ON JOIN INNER LEFT RIGHT " //$NON-NLS-1$
			+ "FULL OUTER CROSS GROUP BY HAVING ORDER ASC DESC UNION ALL DISTINCT INSERT INTO VALUES UPDATE SET DELETE " //$NON-NLS-1$
			+ "CREATE ALTER DROP TABLE VIEW INDEX PRIMARY KEY FOREIGN REFERENCES CONSTRAINT DEFAULT CASE WHEN THEN ELSE " //$NON-NLS-1$
			+ "END WITH COMMIT ROLLBACK MERGE BEGIN DECLARE PROCEDURE FUNCTION RETURN IF"; //$NON-NLS-1$

	private EnumParserVersion parserVersion = EnumParserVersion.ANSI;

	/**
	 * @param parserVersion the dialect, null for ANSI SQL
	 */
	public void setParserVersion(EnumParserVersion parserVersion) {
		this.parserVersion = parserVersion == null ? EnumParserVersion.ANSI : parserVersion;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		DefaultDamagerRepairer damagerRepairer = new WholeDocumentDamagerRepairer(createScanner(sourceViewer.getTextWidget().getDisplay()));
		reconciler.setDamager(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
		return reconciler;
	}

	private RuleBasedScanner createScanner(Display display) {
		IToken keyword = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_MAGENTA), null, SWT.BOLD));
		IToken string = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_BLUE)));
		IToken comment = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_GREEN)));
		// plain words are consumed whole, so that no keyword is found inside a longer word
		WordRule words = new WordRule(new IWordDetector() {
			@Override
			public boolean isWordStart(char c) {
				return Character.isLetter(c) || c == '_';
			}

			@Override
			public boolean isWordPart(char c) {
				return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
			}
		}, new Token(null), true);
		for (String word : (KEYWORDS + " " + getDialectKeywords()).split(" ")) { //$NON-NLS-1$ //$NON-NLS-2$
			words.addWord(word, keyword);
		}
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setRules(new IRule[] {
				new EndOfLineRule("--", comment), //$NON-NLS-1$
				new MultiLineRule("/*", "*/", comment, (char) 0, true), //$NON-NLS-1$ //$NON-NLS-2$
				new MultiLineRule("'", "'", string, (char) 0, true), //$NON-NLS-1$ //$NON-NLS-2$
				new MultiLineRule("\"", "\"", new Token(null), (char) 0, true), //$NON-NLS-1$ //$NON-NLS-2$
				words });
		return scanner;
	}

	private String getDialectKeywords() {
		switch (parserVersion) {
			case ORACLE:
				return "PACKAGE BODY EXCEPTION LOOP ELSIF CONNECT PRIOR START ROWNUM DUAL SYSDATE"; //$NON-NLS-1$
			case SQLSERVER:
				return "TOP EXEC EXECUTE WHILE GO NOLOCK PRINT OUTPUT"; //$NON-NLS-1$
			case DB2:
				return "FETCH FIRST ROWS ONLY WHILE SYSIBM"; //$NON-NLS-1$
			default:
				return "FETCH FIRST ROWS ONLY"; //$NON-NLS-1$
		}
	}

	/**
	 * Repairs the whole document on every change: comments and strings may span lines, and the
	 * document has no partitioner that would keep track of them.
	 */
	private static final class WholeDocumentDamagerRepairer extends DefaultDamagerRepairer {

		WholeDocumentDamagerRepairer(RuleBasedScanner scanner) {
			super(scanner);
		}

		@Override
		public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {
			return new Region(0, event.getDocument().getLength());
		}
	}
}

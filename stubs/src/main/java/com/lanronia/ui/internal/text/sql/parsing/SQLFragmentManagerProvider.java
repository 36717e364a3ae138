package com.lanronia.ui.internal.text.sql.parsing;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * Stand-in for the host's SQL fragment manager provider.
 */
public class SQLFragmentManagerProvider {

	public static SQLFragmentManagerProvider getInstance() {
		throw new UnsupportedOperationException();
	}

	public IFragmentManager getFragmentManager(EnumParserVersion parserVersion, IDocument document, IRegion region) {
		throw new UnsupportedOperationException();
	}
}

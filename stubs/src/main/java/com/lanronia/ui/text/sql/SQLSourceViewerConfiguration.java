package com.lanronia.ui.text.sql;

import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Stand-in for the host's SQL source viewer configuration.
 */
public class SQLSourceViewerConfiguration extends SourceViewerConfiguration {

	public void setParserVersion(EnumParserVersion parserVersion) {
		throw new UnsupportedOperationException();
	}
}

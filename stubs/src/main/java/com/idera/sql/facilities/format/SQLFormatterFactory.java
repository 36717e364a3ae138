package com.idera.sql.facilities.format;

import com.idera.sql.model.infrastructure.EnumParserVersion;

/**
 * Stand-in for the host's SQL formatter factory.
 */
public final class SQLFormatterFactory {

	public static SQLFormatter create(EnumParserVersion parserVersion, SQLFormatOptions options) {
		throw new UnsupportedOperationException();
	}
}

package com.idera.sql.facilities.format;

import com.github.vertical_blank.sqlformatter.SqlFormatter;
import com.github.vertical_blank.sqlformatter.core.FormatConfig;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.io.IOException;

/**
 * Stand-in for the host's SQL formatter factory: the formatters hand on to the served SQL formatter
 * (com.github.vertical-blank:sql-formatter) in the dialect of the parser version.
 */
public final class SQLFormatterFactory {

	private SQLFormatterFactory() {
	}

	/**
	 * @param parserVersion the dialect, null for ANSI SQL
	 * @param options the options, null for the defaults
	 */
	public static SQLFormatter create(EnumParserVersion parserVersion, SQLFormatOptions options) {
		return new ServedSQLFormatter(parserVersion == null ? EnumParserVersion.ANSI : parserVersion,
				options == null ? SQLFormatOptions.getDefaultSettings() : options);
	}

	private static final class ServedSQLFormatter extends SQLFormatter {

		private final SqlFormatter.Formatter formatter;

		private final FormatConfig config;

		private final String statementSeparator;

		ServedSQLFormatter(EnumParserVersion parserVersion, SQLFormatOptions options) {
			formatter = SqlFormatter.of(parserVersion.getDialect());
			config = options.toFormatConfig();
			// what the served formatter puts after a semicolon, but at least a line break
			statementSeparator = "\n".repeat(Math.max(1, options.getLinesBetweenStatements())); //$NON-NLS-1$
		}

		@Override
		public SQLFormatResult format(IFragmentManager fragmentManager) {
			StringBuilder statements = new StringBuilder();
			for (int i = 0; i < fragmentManager.getStatementCount(); i++) {
				if (i > 0) {
					statements.append(statementSeparator);
				}
				statements.append(formatter.format(fragmentManager.getStatement(i), config).strip());
			}
			return new SQLFormatResult(keepOuterWhitespace(fragmentManager.getText(), statements.toString()));
		}

		@Override
		public SQLFormatResult format(String text, int offset, int length) throws IOException {
			if (text == null || offset < 0 || length < 0 || offset + length > text.length()) {
				throw new IOException("The region to format lies outside the text"); //$NON-NLS-1$
			}
			String region = text.substring(offset, offset + length);
			return new SQLFormatResult(keepOuterWhitespace(region, formatter.format(region, config).strip()));
		}

		/**
		 * @return the formatted text between the region's leading and trailing whitespace
		 */
		private static String keepOuterWhitespace(String region, String formatted) {
			if (region.isBlank()) {
				return region;
			}
			return region.substring(0, region.length() - region.stripLeading().length()) + formatted
					+ region.substring(region.stripTrailing().length());
		}
	}
}

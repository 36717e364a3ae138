package com.idera.sql.model.infrastructure;

/**
 * Stand-in for the host's SQL parser versions: the SQL dialect of each platform.
 */
public enum EnumParserVersion {
	ANSI("sql"), //$NON-NLS-1$
	ORACLE("plsql"), //$NON-NLS-1$
	SQLSERVER("tsql"), //$NON-NLS-1$
	DB2("db2"); //$NON-NLS-1$

	private final String dialect;

	EnumParserVersion(String dialect) {
		this.dialect = dialect;
	}

	/**
	 * @return the dialect name of the served SQL formatter
	 */
	public String getDialect() {
		return dialect;
	}
}

package com.lanronia.dbconnection;

/**
 * Stand-in for the host's server type enumeration: the database platforms a datasource can be of.
 */
public enum EnumServerType {
	NOTFOUND(0, "NotFound", "Unknown"),
	ORACLE(1, "Oracle", "Oracle"),
	SQLSERVER(2, "SQLServer", "SQL Server"),
	DB2(3, "DB2", "DB2");

	private final int value;
	private final String className;
	private final String displayName;

	EnumServerType(int value, String className, String displayName) {
		this.value = value;
		this.className = className;
		this.displayName = displayName;
	}

	/**
	 * @return the type of that value, NOTFOUND when none has it
	 */
	public static EnumServerType get(int value) {
		for (EnumServerType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return NOTFOUND;
	}

	public int getValue() {
		return value;
	}

	/**
	 * @return the platform name used for project natures
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @return the platform name shown to the user
	 */
	@Override
	public String toString() {
		return displayName;
	}
}

package com.lanronia.dbconnection.utils;

/**
 * Stand-in for the host's SQL log origin: who issued a logged statement.
 */
public enum EnumLoggingType {
	/** SQL issued by the user */
	USER
}

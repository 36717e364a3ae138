package com.idera.sql.facilities.format;

/**
 * Stand-in for the host's SQL format result.
 */
public class SQLFormatResult {

	public Object getFormattedObject() {
		throw new UnsupportedOperationException();
	}
}

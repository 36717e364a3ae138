package com.idera.sql.facilities.format;

import java.util.Map;

/**
 * Stand-in for the host's SQL format options.
 */
public class SQLFormatOptions {

	public static SQLFormatOptions getDefaultSettings() {
		throw new UnsupportedOperationException();
	}

	public Map<String, String> getMap() {
		throw new UnsupportedOperationException();
	}

	public void set(Map<String, String> settings) {
		throw new UnsupportedOperationException();
	}
}

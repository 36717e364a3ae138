package com.idera.sql.facilities.format;

import com.github.vertical_blank.sqlformatter.core.FormatConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host's SQL format options. The options are kept as strings under keys that
 * double as the preference keys of the SQL editor plug-in; a value that cannot be read counts as
 * the default.
 */
public class SQLFormatOptions {

	/** Number of spaces of one indentation level. */
	public static final String INDENT_SIZE = "sqlFormat.indentSize"; //$NON-NLS-1$

	/** "true" to write keywords in upper case. */
	public static final String UPPERCASE_KEYWORDS = "sqlFormat.uppercaseKeywords"; //$NON-NLS-1$

	/** Number of line breaks after a statement's semicolon. */
	public static final String LINES_BETWEEN_STATEMENTS = "sqlFormat.linesBetweenStatements"; //$NON-NLS-1$

	private static final int DEFAULT_INDENT_SIZE = 2;

	private static final boolean DEFAULT_UPPERCASE = true;

	private static final int DEFAULT_LINES_BETWEEN = 1;

	private final Map<String, String> map = new LinkedHashMap<String, String>();

	private SQLFormatOptions() {
		map.put(INDENT_SIZE, Integer.toString(DEFAULT_INDENT_SIZE));
		map.put(UPPERCASE_KEYWORDS, Boolean.toString(DEFAULT_UPPERCASE));
		map.put(LINES_BETWEEN_STATEMENTS, Integer.toString(DEFAULT_LINES_BETWEEN));
	}

	/**
	 * @return new options holding the defaults
	 */
	public static SQLFormatOptions getDefaultSettings() {
		return new SQLFormatOptions();
	}

	/**
	 * @return the options themselves (changing the map changes them), by key
	 */
	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * Takes the values of the known keys from the settings; other keys are ignored.
	 */
	public void set(Map<String, String> settings) {
		Map<String, String> copy = new LinkedHashMap<String, String>(settings);
		for (String key : map.keySet()) {
			if (copy.containsKey(key)) {
				map.put(key, copy.get(key));
			}
		}
	}

	int getLinesBetweenStatements() {
		return getInt(LINES_BETWEEN_STATEMENTS, DEFAULT_LINES_BETWEEN);
	}

	FormatConfig toFormatConfig() {
		return FormatConfig.builder()
				.indent(" ".repeat(getInt(INDENT_SIZE, DEFAULT_INDENT_SIZE))) //$NON-NLS-1$
				.uppercase(getBoolean(UPPERCASE_KEYWORDS, DEFAULT_UPPERCASE))
				.linesBetweenQueries(getLinesBetweenStatements())
				.build();
	}

	private boolean getBoolean(String key, boolean defaultValue) {
		String value = map.get(key) == null ? "" : map.get(key).trim(); //$NON-NLS-1$
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) ? Boolean.parseBoolean(value) : defaultValue; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private int getInt(String key, int defaultValue) {
		try {
			int value = Integer.parseInt(map.get(key).trim());
			return value >= 0 ? value : defaultValue;
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}

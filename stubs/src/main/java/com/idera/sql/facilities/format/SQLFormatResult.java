package com.idera.sql.facilities.format;

/**
 * Stand-in for the host's SQL format result.
 */
public class SQLFormatResult {

	private final String formattedText;

	SQLFormatResult(String formattedText) {
		this.formattedText = formattedText;
	}

	/**
	 * @return the formatted text (a String) of the region that was formatted
	 */
	public Object getFormattedObject() {
		return formattedText;
	}
}

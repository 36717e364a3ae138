package com.idera.sql.facilities.format;

import com.idera.sql.model.ifaces.IFragmentManager;

import java.io.IOException;

/**
 * Stand-in for the host's SQL formatter. Both methods give the formatted text of a region only, so
 * that it can replace the region; formatting formatted SQL gives it back unchanged.
 */
public abstract class SQLFormatter {

	/**
	 * Formats the statements of the fragment manager's region, one by one.
	 */
	public abstract SQLFormatResult format(IFragmentManager fragmentManager);

	/**
	 * Formats the region [offset, offset + length) of the text as a whole.
	 *
	 * @throws IOException when the region lies outside the text
	 */
	public abstract SQLFormatResult format(String text, int offset, int length) throws IOException;
}

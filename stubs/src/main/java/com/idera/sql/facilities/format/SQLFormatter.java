package com.idera.sql.facilities.format;

import com.idera.sql.model.ifaces.IFragmentManager;

import java.io.IOException;

/**
 * Stand-in for the host's SQL formatter.
 */
public abstract class SQLFormatter {

	public abstract SQLFormatResult format(IFragmentManager fragmentManager);

	public abstract SQLFormatResult format(String text, int offset, int length) throws IOException;
}

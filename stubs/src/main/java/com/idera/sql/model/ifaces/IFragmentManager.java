package com.idera.sql.model.ifaces;

/**
 * Stand-in for the host's SQL fragment manager: the statements of a region of a document.
 */
public interface IFragmentManager {

	int getStatementCount();

	/**
	 * @return the statement's text without surrounding whitespace, with its semicolon if it has one
	 */
	String getStatement(int index);

	/**
	 * @return the text of the whole region
	 */
	String getText();
}

package com.idera.sql.model.ifaces;

/**
 * Stand-in for the host's SQL fragment manager: the statements of a region of a document.
 */
public interface IFragmentManager {

	int getStatementCount();
}

package com.lanronia.sqlfocus.sqlload.log;

import com.lanronia.dbconnection.ServerIdentifier;

/**
 * Told of every execution of a statement by a load. Contributed through the extension point
 * com.lanronia.sqlfocus.sqlload.ui.sqlloadlogger.
 */
public interface ISQLLoadLogger {

	/**
	 * An execution starts.
	 * 
	 * @param execId
	 *            id of the execution
	 * @param sql
	 *            the statement
	 * @param id
	 *            the server it runs on
	 */
	void logExecutionStart(long execId, String sql, ServerIdentifier id);

	/**
	 * An execution ended.
	 * 
	 * @param startTime
	 *            System.nanoTime() at its start
	 * @param endTime
	 *            System.nanoTime() at its end
	 */
	void logExecutionEnd(long execId, long startTime, long endTime);

	/**
	 * An execution failed.
	 */
	void logExecutionError(long execId, Exception ex);
}

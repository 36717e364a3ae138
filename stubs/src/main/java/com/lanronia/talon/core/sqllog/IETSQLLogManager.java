package com.lanronia.talon.core.sqllog;

import com.lanronia.dbconnection.utils.EnumLoggingType;

import java.util.List;

/**
 * Stand-in for the host's SQL log: what was run, where, how long it took and how it failed, per
 * execution id.
 */
public interface IETSQLLogManager {

	/**
	 * @return false when a setting turns statement logging off
	 */
	boolean isSQLStatementLoggingEnabled();

	/**
	 * Logs the start of an execution: its SQL and the connection it runs on.
	 */
	void log(long execId, String sql, String connectionDef, EnumLoggingType loggingType, Object context,
			Object details);

	/**
	 * Logs the end of an execution with its elapsed time in ms.
	 */
	void log(String pluginId, long execId, String elapsedMs);

	/**
	 * Logs an error of an execution.
	 */
	void log(int severity, String pluginId, String message, Throwable exception, String details, long execId,
			Object context);

	/**
	 * @return the logged executions, oldest first
	 */
	List<ETSQLLogEntry> getEntries();

	/**
	 * @param listener run after every change of the log
	 */
	void addChangeListener(Runnable listener);

	void removeChangeListener(Runnable listener);
}

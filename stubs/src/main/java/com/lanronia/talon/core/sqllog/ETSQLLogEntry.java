package com.lanronia.talon.core.sqllog;

/**
 * Stand-in for the host's SQL log entry: one execution.
 */
public class ETSQLLogEntry {

	private final long execId;
	private volatile String sql;
	private volatile String connection;
	private volatile String elapsedMs;
	private volatile String error;

	ETSQLLogEntry(long execId) {
		this.execId = execId;
	}

	public long getExecId() {
		return execId;
	}

	public String getSql() {
		return sql;
	}

	public String getConnection() {
		return connection;
	}

	public String getElapsedMs() {
		return elapsedMs;
	}

	/**
	 * @return the error message, null when the execution did not fail
	 */
	public String getError() {
		return error;
	}

	void setStart(String sql, String connection) {
		this.sql = sql;
		this.connection = connection;
	}

	void setElapsedMs(String elapsedMs) {
		this.elapsedMs = elapsedMs;
	}

	void setError(String error) {
		this.error = error;
	}
}

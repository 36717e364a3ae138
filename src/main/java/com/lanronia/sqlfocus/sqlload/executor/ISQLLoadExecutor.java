package com.lanronia.sqlfocus.sqlload.executor;

import com.lanronia.sqlfocus.sqlload.load.ISQLLoad;
import com.lanronia.sqlfocus.sqlload.log.ISQLLoadLogger;

/**
 * Runs a SQL load: its statements in parallel sessions against its datasource.
 */
public interface ISQLLoadExecutor {

	/**
	 * Execution states
	 */
	enum ExecutionState {
		STOPPED, STARTED, PAUSING, PAUSED
	}

	ISQLLoad getLoad();

	ExecutionState getState();

	/**
	 * Connects the sessions and starts them; STARTED once they run, still STOPPED when the load
	 * cannot start.
	 */
	void start();

	/**
	 * Asks the sessions to stop and returns at once; STOPPED once they have.
	 */
	void stop();

	/**
	 * PAUSING until the running statements have finished, then PAUSED.
	 */
	void pause();

	/**
	 * From PAUSED back to STARTED.
	 */
	void resume();

	/**
	 * @return 0 to 100 toward the end condition, -1 when there is none
	 */
	int getProgress();

	void addLogger(ISQLLoadLogger logger);

	void addExecutionMonitor(IExecutionMonitor monitor);

	void removeExecutionMonitor(IExecutionMonitor monitor);
}

package com.lanronia.sqlfocus.sqlload.executor;

/**
 * Told of an executor's state changes and notices; may be called on the executor's threads.
 */
public interface IExecutionMonitor {

	/**
	 * @param state
	 *            the new state, null for a notice
	 * @param status
	 *            the notice when state is null, else null
	 */
	void executorStateChanged(ISQLLoadExecutor.ExecutionState state, IStatus status);
}

package com.lanronia.sqlfocus.sqlload.load;

/**
 * When a load ends.
 */
public interface IEndCondition {

	/**
	 * End types
	 */
	enum EndType {
		/** Ends after a running time; the limit is in milliseconds */
		TIMED,

		/** Ends after a number of executions of the statements by each session */
		COUNT
	}

	EndType getType();

	/**
	 * @return milliseconds for TIMED, executions for COUNT
	 */
	int getLimit();
}

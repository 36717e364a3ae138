package com.lanronia.sqlfocus.sqlload.load;

/**
 * How long a session sleeps between two executions of the statements.
 */
public interface ISleep {

	/**
	 * Sleep types
	 */
	enum SleepType {
		/** Always the fixed delay */
		FIXED,

		/** A random delay between the minimum and the maximum */
		RANDOM
	}

	SleepType getType();

	/**
	 * @return the delay in ms of a FIXED sleep
	 */
	int getFixedDelay();

	/**
	 * @return the least delay in ms of a RANDOM sleep
	 */
	int getMinimumDelay();

	/**
	 * @return the greatest delay in ms of a RANDOM sleep
	 */
	int getMaximumDelay();
}

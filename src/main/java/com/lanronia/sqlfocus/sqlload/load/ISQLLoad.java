package com.lanronia.sqlfocus.sqlload.load;

import com.lanronia.dbconnection.EnumServerType;

import java.io.File;
import java.util.List;
import java.util.Observable;

/**
 * The settings of a SQL load: the SQL to run, the datasource to run it on, the number of sessions,
 * the end condition and the sleep between executions. Every change is told to the observers of
 * {@link #getObservable()}, at once and with its {@link ChangeSource} as argument.
 */
public interface ISQLLoad {

	/**
	 * What changed
	 */
	enum ChangeSource {
		SQL_SOURCE, AD_HOC_SQL, SQL_FILE, DATA_SOURCE, PARALLEL_COUNT, SLEEP, END_CONDITION,
		/** The statements of the active SQL source changed */
		PARSED_STATEMENTS,
		/** The load was saved */
		PERSISTED
	}

	/**
	 * Where the SQL comes from
	 */
	enum SQLSourceType {
		AD_HOC, FILE
	}

	/**
	 * @return the server type of the datasource, null when there is no datasource
	 */
	EnumServerType getDataSourceType();

	String getDatasourceId();

	String getDatasourceAlias();

	void setDatasource(String id, String alias, EnumServerType serverType);

	/**
	 * @return the end condition, null when the load runs until stopped
	 */
	IEndCondition getEndCondition();

	/**
	 * @param type
	 *            null removes the end condition
	 */
	void setEndCondition(IEndCondition.EndType type, int limit);

	/**
	 * @return the sleep, null when there is none
	 */
	ISleep getSleep();

	/**
	 * @param type
	 *            null removes the sleep
	 * @param values
	 *            {delay} for FIXED, {minimum, maximum} for RANDOM
	 */
	void setSleep(ISleep.SleepType type, int[] values);

	/**
	 * @return the number of sessions
	 */
	int getParallelCount();

	void setParallelCount(int parallelCount);

	File getSQLFile();

	/**
	 * @param readFile
	 *            read the file's text now for {@link #getFileSQL()}
	 */
	void setSQLFile(File file, boolean readFile);

	/**
	 * @return the text of the SQL file, "" when it could not be read
	 */
	String getFileSQL();

	/**
	 * @return the ad hoc SQL, never null
	 */
	String getAdHocSQL();

	void setAdHocSQL(String sql);

	SQLSourceType getSQLSourceType();

	void setSQLSource(SQLSourceType sourceType);

	/**
	 * @return the statements of the active SQL source
	 */
	List<String> getStatements();

	/**
	 * Tells the observers that the load was saved.
	 */
	void persisted();

	Observable getObservable();

	/**
	 * @return an independent copy, without the observers
	 */
	Object clone();
}

/*
 * Maps each load setting to a fixed key in a Properties file and back. writeSQLLoad always writes
 * sessions and sql.source, writes the datasource, file, end condition and sleep groups only when
 * they are set, then calls persisted so observers hear PERSISTED. readSQLLoad rejects a file
 * missing either always-written key, then builds a fresh SQLLoad through its setters, which parses
 * the statements again and reads the SQL file again.
 */
package com.lanronia.sqlfocus.sqlload.persister;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.sqlload.load.IEndCondition;
import com.lanronia.sqlfocus.sqlload.load.ISQLLoad;
import com.lanronia.sqlfocus.sqlload.load.ISleep;
import com.lanronia.sqlfocus.sqlload.load.SQLLoad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Reads and writes SQL loads as .osl files: a properties file holding every setting of the load.
 */
public final class SQLLoadPersister {

	private static final String DATASOURCE_ID = "datasource.id"; //$NON-NLS-1$
	private static final String DATASOURCE_ALIAS = "datasource.alias"; //$NON-NLS-1$
	private static final String DATASOURCE_TYPE = "datasource.type"; //$NON-NLS-1$
	private static final String SQL_SOURCE = "sql.source"; //$NON-NLS-1$
	private static final String AD_HOC_SQL = "sql.adhoc"; //$NON-NLS-1$
	private static final String SQL_FILE = "sql.file"; //$NON-NLS-1$
	private static final String SESSIONS = "sessions"; //$NON-NLS-1$
	private static final String END_TYPE = "end.type"; //$NON-NLS-1$
	private static final String END_LIMIT = "end.limit"; //$NON-NLS-1$
	private static final String SLEEP_TYPE = "sleep.type"; //$NON-NLS-1$
	private static final String SLEEP_VALUES = "sleep.values"; //$NON-NLS-1$

	private SQLLoadPersister() {
	}

	/**
	 * @throws IOException
	 *             when the file cannot be read or holds no load
	 * @throws IllegalArgumentException
	 *             when a setting has no valid value
	 */
	public static ISQLLoad readSQLLoad(File file) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		// These two keys are always written, so a file without either holds no load.
		if (properties.getProperty(SESSIONS) == null || properties.getProperty(SQL_SOURCE) == null) {
			throw new IOException("Not a SQL load: " + file); //$NON-NLS-1$
		}
		SQLLoad load = new SQLLoad();
		if (properties.getProperty(DATASOURCE_ID) != null) {
			// The type must be an EnumServerType name; a missing or unknown name makes valueOf
			// throw.
			load.setDatasource(properties.getProperty(DATASOURCE_ID), properties.getProperty(DATASOURCE_ALIAS),
					EnumServerType.valueOf(properties.getProperty(DATASOURCE_TYPE)));
		}
		// An absent key gives null, which setAdHocSQL stores as "".
		load.setAdHocSQL(properties.getProperty(AD_HOC_SQL));
		if (properties.getProperty(SQL_FILE) != null) {
			// Reads the SQL file now; an unreadable file yields empty text, not an error.
			load.setSQLFile(new File(properties.getProperty(SQL_FILE)), true);
		}
		// Set after both texts; each SQL setter reparses the active source, so the final
		// statements follow this source.
		load.setSQLSource(ISQLLoad.SQLSourceType.valueOf(properties.getProperty(SQL_SOURCE)));
		load.setParallelCount(Integer.parseInt(properties.getProperty(SESSIONS)));
		if (properties.getProperty(END_TYPE) != null) {
			load.setEndCondition(IEndCondition.EndType.valueOf(properties.getProperty(END_TYPE)),
					Integer.parseInt(properties.getProperty(END_LIMIT)));
		}
		if (properties.getProperty(SLEEP_TYPE) != null) {
			// "100" gives {100} for FIXED and "100,200" gives {100, 200} for RANDOM, the shapes
			// setSleep expects.
			String[] values = properties.getProperty(SLEEP_VALUES).split(","); //$NON-NLS-1$
			int[] delays = new int[values.length];
			for (int i = 0; i < values.length; i++) {
				delays[i] = Integer.parseInt(values[i]);
			}
			load.setSleep(ISleep.SleepType.valueOf(properties.getProperty(SLEEP_TYPE)), delays);
		}
		return load;
	}

	/**
	 * Writes every setting of the load to the file, then tells the load's observers it was saved.
	 */
	public static void writeSQLLoad(ISQLLoad load, File file) throws CoreException {
		Properties properties = new Properties();
		if (load.getDatasourceId() != null) {
			EnumServerType serverType = load.getDataSourceType();
			properties.setProperty(DATASOURCE_ID, load.getDatasourceId());
			properties.setProperty(DATASOURCE_ALIAS, String.valueOf(load.getDatasourceAlias()));
			// A missing type is written as NOTFOUND, so the file still reads back through valueOf.
			properties.setProperty(DATASOURCE_TYPE, (serverType != null ? serverType : EnumServerType.NOTFOUND).name());
		}
		properties.setProperty(SQL_SOURCE, load.getSQLSourceType().name());
		properties.setProperty(AD_HOC_SQL, load.getAdHocSQL());
		if (load.getSQLFile() != null) {
			properties.setProperty(SQL_FILE, load.getSQLFile().getPath());
		}
		properties.setProperty(SESSIONS, Integer.toString(load.getParallelCount()));
		IEndCondition endCondition = load.getEndCondition();
		if (endCondition != null) {
			properties.setProperty(END_TYPE, endCondition.getType().name());
			properties.setProperty(END_LIMIT, Integer.toString(endCondition.getLimit()));
		}
		ISleep sleep = load.getSleep();
		if (sleep != null) {
			properties.setProperty(SLEEP_TYPE, sleep.getType().name());
			// Mirrors the read: one delay for FIXED, and minimum and maximum joined by a comma for
			// RANDOM.
			properties.setProperty(SLEEP_VALUES, sleep.getType() == ISleep.SleepType.FIXED
					? Integer.toString(sleep.getFixedDelay()) : sleep.getMinimumDelay() + "," + sleep.getMaximumDelay()); //$NON-NLS-1$
		}
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, "SQL load"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.lanronia.sqlfocus.sqlload.ui", //$NON-NLS-1$
					"Cannot save the SQL load to " + file, e)); //$NON-NLS-1$
		}
		// Reached only after a successful write; a failed write throws CoreException and tells no
		// observer.
		load.persisted();
	}
}

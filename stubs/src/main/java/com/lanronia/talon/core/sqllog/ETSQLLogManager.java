package com.lanronia.talon.core.sqllog;

import com.lanronia.dbconnection.utils.EnumLoggingType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's SQL log manager. It keeps the latest {@value #CAPACITY} executions in
 * memory; statement logging is on unless the system property {@value #ENABLED_PROPERTY} is false.
 */
public class ETSQLLogManager implements IETSQLLogManager {

	public static final String ENABLED_PROPERTY = "sqllog.statements"; //$NON-NLS-1$

	static final int CAPACITY = 10000;

	private final Map<Long, ETSQLLogEntry> entries = new LinkedHashMap<Long, ETSQLLogEntry>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, ETSQLLogEntry> eldest) {
			return size() > CAPACITY;
		}
	};

	private final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();

	public boolean isSQLStatementLoggingEnabled() {
		return !"false".equalsIgnoreCase(System.getProperty(ENABLED_PROPERTY)); //$NON-NLS-1$
	}

	public void log(long execId, String sql, String connectionDef, EnumLoggingType loggingType, Object context,
			Object details) {
		synchronized (entries) {
			entry(execId).setStart(sql, connectionDef);
		}
		changed();
	}

	public void log(String pluginId, long execId, String elapsedMs) {
		synchronized (entries) {
			entry(execId).setElapsedMs(elapsedMs);
		}
		changed();
	}

	public void log(int severity, String pluginId, String message, Throwable exception, String details, long execId,
			Object context) {
		synchronized (entries) {
			entry(execId).setError(message);
		}
		changed();
	}

	public List<ETSQLLogEntry> getEntries() {
		synchronized (entries) {
			return new ArrayList<ETSQLLogEntry>(entries.values());
		}
	}

	public void addChangeListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(Runnable listener) {
		listeners.remove(listener);
	}

	private ETSQLLogEntry entry(long execId) {
		ETSQLLogEntry entry = entries.get(execId);
		if (entry == null) {
			entry = new ETSQLLogEntry(execId);
			entries.put(execId, entry);
		}
		return entry;
	}

	private void changed() {
		for (Runnable listener : listeners) {
			listener.run();
		}
	}
}

package com.lanronia.talon.core.contentproviders;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.support.ETDatasourceChangedEvent;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.support.IETModelChangeEvent;
import com.lanronia.talon.core.support.IETModelChangeListener;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's database content provider: connects and disconnects one datasource over
 * JDBC and tells its listeners.
 */
public class ETDBContentProvider implements IETContentProvider {

	private volatile IETDatasource datasource;
	private volatile Connection connection;
	private volatile boolean connecting;
	private final List<IETModelChangeListener> listeners = new CopyOnWriteArrayList<IETModelChangeListener>();

	public ETDBContentProvider(IETDatasource datasource) {
		this.datasource = datasource;
	}

	public IETDatasource getDatasource() {
		return datasource;
	}

	public boolean isConnected() {
		return connection != null;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void addModelChangeListener(IETModelChangeListener listener) {
		listeners.add(listener);
	}

	public void removeModelChangeListener(IETModelChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Opens the datasource's connection with that password (null: the stored one); the listeners
	 * get CONNECTED. A failed attempt leaves it disconnected.
	 */
	public void connect(String password) throws SQLException {
		synchronized (this) {
			if (connection != null || connecting) {
				return;
			}
			connecting = true;
		}
		try {
			ServerIdentifier id = (ServerIdentifier) datasource.getData();
			connection = password == null ? id.openConnection() : id.openConnection(password);
		} finally {
			connecting = false;
		}
		fire(new ETDBContentProviderEvent(ETDBContentProviderEvent.CONNECTED));
	}

	/**
	 * Closes the connection; the listeners get DISCONNECTED.
	 */
	public void disconnect() {
		Connection old;
		synchronized (this) {
			old = connection;
			connection = null;
		}
		if (old != null) {
			close(old);
			fire(new ETDBContentProviderEvent(ETDBContentProviderEvent.DISCONNECTED));
		}
	}

	/**
	 * Gives the datasource a new definition: a connection on the old one is closed, and the
	 * listeners get DEFINITION_CHANGED.
	 */
	public void setDatasource(IETDatasource datasource) {
		Connection old;
		synchronized (this) {
			old = connection;
			connection = null;
			this.datasource = datasource;
		}
		close(old);
		fire(new ETDatasourceChangedEvent());
	}

	private static void close(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			// closed anyway
		}
	}

	private void fire(IETModelChangeEvent event) {
		for (IETModelChangeListener listener : listeners) {
			listener.onModelChanged(event);
		}
	}
}

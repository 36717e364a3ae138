package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the host's datasource registry. The datasources are read from a settings file: the
 * one the system property {@value #SETTINGS_PROPERTY} names, else the datasources.properties this
 * bundle ships. Each line is <code>id = alias|server type|JDBC URL|user|password</code>; without the
 * password field the user is asked for it on connect.
 */
public final class ETConfigurationManager {

	public static final String SETTINGS_PROPERTY = "sqlload.datasources"; //$NON-NLS-1$

	private static Map<String, ETDBContentProvider> providers;

	private static volatile IETContentProvider currentContentProvider;

	private ETConfigurationManager() {
	}

	/**
	 * @return the content provider of that datasource id, null when there is none
	 */
	public static synchronized IETContentProvider getContentProviderforDatasource(String id) {
		return id == null ? null : getProviders().get(id);
	}

	/**
	 * @return the content providers of every datasource, by id
	 */
	public static synchronized List<IETContentProvider> getContentProviders() {
		return new ArrayList<IETContentProvider>(getProviders().values());
	}

	/**
	 * @return the datasource selected in the Data Sources view, null when none is
	 */
	public static IETContentProvider getCurrentContentProvider() {
		return currentContentProvider;
	}

	public static void setCurrentContentProvider(IETContentProvider contentProvider) {
		currentContentProvider = contentProvider;
	}

	/**
	 * Reads the settings file again: new datasources are added, removed ones disconnected and
	 * dropped, and those whose definition changed get it (which tells their listeners).
	 */
	public static synchronized void reload() {
		Map<String, IETDatasource> read = read();
		Map<String, ETDBContentProvider> current = getProviders();
		for (String id : new ArrayList<String>(current.keySet())) {
			if (!read.containsKey(id)) {
				current.remove(id).disconnect();
			}
		}
		for (Map.Entry<String, IETDatasource> entry : read.entrySet()) {
			ETDBContentProvider provider = current.get(entry.getKey());
			if (provider == null) {
				current.put(entry.getKey(), new ETDBContentProvider(entry.getValue()));
			} else if (!provider.getDatasource().getData().equals(entry.getValue().getData())) {
				provider.setDatasource(entry.getValue());
			}
		}
	}

	private static Map<String, ETDBContentProvider> getProviders() {
		if (providers == null) {
			providers = new TreeMap<String, ETDBContentProvider>();
			for (Map.Entry<String, IETDatasource> entry : read().entrySet()) {
				providers.put(entry.getKey(), new ETDBContentProvider(entry.getValue()));
			}
		}
		return providers;
	}

	private static Map<String, IETDatasource> read() {
		String file = System.getProperty(SETTINGS_PROPERTY);
		Properties settings = new Properties();
		try (InputStream in = file != null ? new FileInputStream(file)
				: ETConfigurationManager.class.getResourceAsStream("/datasources.properties")) { //$NON-NLS-1$
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the datasource settings " + file, e); //$NON-NLS-1$
		}
		Map<String, IETDatasource> datasources = new TreeMap<String, IETDatasource>();
		for (String id : settings.stringPropertyNames()) {
			String[] fields = settings.getProperty(id).split("\\|", -1); //$NON-NLS-1$
			if (fields.length < 4) {
				throw new IllegalStateException("Datasource " + id + " needs alias|type|URL|user[|password]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String alias = fields[0].trim();
			ServerIdentifier serverIdentifier = new ServerIdentifier(alias, EnumServerType.valueOf(fields[1].trim()),
					fields[2].trim(), fields[3].trim(), fields.length > 4 ? fields[4] : null);
			datasources.put(id, new ETDatasource(id, alias, serverIdentifier));
		}
		return datasources;
	}
}

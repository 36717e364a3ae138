package com.lanronia.sqlfocus.sqlload;

import com.lanronia.dbconnection.EnumServerType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The SQL Load core: what it can run on.
 */
public final class SQLLoadPlugin {

	private static final SQLLoadPlugin PLUGIN = new SQLLoadPlugin();

	/**
	 * The server types a load can run on.
	 */
	private final Collection<EnumServerType> supportedPlatforms = Collections
			.unmodifiableList(Arrays.asList(EnumServerType.ORACLE, EnumServerType.SQLSERVER));

	private SQLLoadPlugin() {
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static SQLLoadPlugin getDefault() {
		return PLUGIN;
	}

	/**
	 * @return the server types (as datasources give them) a load can run on
	 */
	public Collection<EnumServerType> getSupportedPlatforms() {
		return supportedPlatforms;
	}
}

package com.lanronia.common.datasource.core.support;

import com.lanronia.dbconnection.EnumServerType;

/**
 * Stand-in for the host's datasource: one entry of the datasource registry.
 */
public interface IETDatasource {

	/**
	 * @return the connection data; for a database source its ServerIdentifier
	 */
	Object getData();

	EnumServerType getServerType();

	/**
	 * @return the id the registry finds the datasource by
	 */
	String getUniqueIdentifier();

	String getAlias();
}

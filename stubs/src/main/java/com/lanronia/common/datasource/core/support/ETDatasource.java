package com.lanronia.common.datasource.core.support;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;

/**
 * Stand-in for the host's database datasource: an id, an alias and its ServerIdentifier.
 */
public class ETDatasource implements IETDatasource {

	private final String id;
	private final String alias;
	private final ServerIdentifier serverIdentifier;

	public ETDatasource(String id, String alias, ServerIdentifier serverIdentifier) {
		this.id = id;
		this.alias = alias;
		this.serverIdentifier = serverIdentifier;
	}

	public Object getData() {
		return serverIdentifier;
	}

	public EnumServerType getServerType() {
		return serverIdentifier.getServerType();
	}

	public String getUniqueIdentifier() {
		return id;
	}

	public String getAlias() {
		return alias;
	}
}

package com.lanronia.talon.core.utils;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;

/**
 * Stand-in for the host's parser version lookup: the SQL dialect of a datasource's server type.
 */
public final class ETParserVersionSupport {

	private ETParserVersionSupport() {
	}

	public static EnumParserVersion getParserVersion(ServerIdentifier serverIdentifier) {
		return getParserVersion(serverIdentifier == null ? null : serverIdentifier.getServerType());
	}

	public static EnumParserVersion getParserVersionByDatasource(IETDatasource datasource) {
		return getParserVersion(datasource == null ? null : datasource.getServerType());
	}

	private static EnumParserVersion getParserVersion(EnumServerType serverType) {
		if (serverType == null) {
			return EnumParserVersion.ANSI;
		}
		switch (serverType) {
			case ORACLE:
				return EnumParserVersion.ORACLE;
			case SQLSERVER:
				return EnumParserVersion.SQLSERVER;
			case DB2:
				return EnumParserVersion.DB2;
			default:
				return EnumParserVersion.ANSI;
		}
	}
}

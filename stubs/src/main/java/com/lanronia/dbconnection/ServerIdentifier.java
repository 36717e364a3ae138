package com.lanronia.dbconnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the host's server identifier: where and as whom a datasource connects (JDBC).
 */
public class ServerIdentifier {

	private final String alias;
	private final EnumServerType serverType;
	private final String url;
	private final String user;
	private final String password;

	public ServerIdentifier(String alias, EnumServerType serverType, String url, String user, String password) {
		this.alias = alias;
		this.serverType = serverType;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public EnumServerType getServerType() {
		return serverType;
	}

	public String getUser() {
		return user;
	}

	/**
	 * @return the stored password, null when the user is to be asked for it
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the connection definition shown in the SQL log
	 */
	public String getConnectionDef() {
		return alias + " (" + user + "@" + url + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Opens a new JDBC connection with the stored credentials.
	 */
	public Connection openConnection() throws SQLException {
		return openConnection(password);
	}

	/**
	 * Opens a new JDBC connection with the given password.
	 */
	public Connection openConnection(String password) throws SQLException {
		try {
			// H2 is the only driver this stand-in ships; loading it registers it with DriverManager
			Class.forName("org.h2.Driver"); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			throw new SQLException(e);
		}
		return DriverManager.getConnection(url, user, password == null ? "" : password); //$NON-NLS-1$
	}

	/**
	 * Two identifiers are equal when they connect the same way.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ServerIdentifier)) {
			return false;
		}
		ServerIdentifier other = (ServerIdentifier) obj;
		return alias.equals(other.alias) && serverType == other.serverType && url.equals(other.url)
				&& user.equals(other.user) && String.valueOf(password).equals(String.valueOf(other.password));
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}
}

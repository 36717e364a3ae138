package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Plugin;

/**
 * Stand-in for the host's log factory: hands on to commons-logging.
 */
public final class ETLogFactory {

	private ETLogFactory() {
	}

	/**
	 * @param plugin the calling plug-in; may be null while it is still loading
	 */
	public static Log getLog(Plugin plugin, Class<?> clazz) {
		return LogFactory.getLog(clazz);
	}
}

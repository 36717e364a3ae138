package com.lanronia.talon.core.license;

import com.lanronia.dbconnection.EnumServerType;

/**
 * Stand-in for the host's licence manager. It has no licence server behind it and always refuses.
 */
public final class ETLicenseManager {

	private ETLicenseManager() {
	}

	/**
	 * @return false: no platform is licensed
	 */
	public static boolean isPlatformLicensed(EnumServerType serverType) {
		return false;
	}
}

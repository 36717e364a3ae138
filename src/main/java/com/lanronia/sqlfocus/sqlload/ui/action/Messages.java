/*
 * Holds localized strings for the action classes. NLS fills the public static fields by name from
 * the bundle named after this class, and the same bundle is also exposed as a ResourceBundle.
 */
package com.lanronia.sqlfocus.sqlload.ui.action;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getName();

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}

	public static String NewSQLLoadAction_0;
	public static String NewSQLLoadAction_1;
	public static String SQLLoadAction_0;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}

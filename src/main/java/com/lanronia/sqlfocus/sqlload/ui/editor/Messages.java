/*
 * Supplies localized UI strings for the editor package. At class initialization
 * NLS.initializeMessages fills each public static String field from the properties bundle whose
 * base name is this class's fully qualified name, matching keys to field names. The same bundle is
 * also kept as a ResourceBundle for code that looks up keys directly.
 */
package com.lanronia.sqlfocus.sqlload.ui.editor;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getName();
	
	/**
	 * Loaded eagerly during class initialization; if no bundle with this base name can be found,
	 * ResourceBundle.getBundle throws MissingResourceException and the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME); 

	public static String CorruptedLoadFormPage_0;
	public static String CorruptedLoadFormPage_1;
	public static String CorruptedLoadFormPage_2;
	public static String CorruptedLoadFormPage_3;
	public static String SQLLoadEditorInput_0;
	public static String SQLLoadFormEditor_0;
	public static String SQLLoadFormEditor_1;
	public static String SQLLoadFormPage_0;
	public static String SQLLoadFormPage_1;
	public static String SQLLoadFormPage_10;
	public static String SQLLoadFormPage_11;
	public static String SQLLoadFormPage_12;
	public static String SQLLoadFormPage_13;
	public static String SQLLoadFormPage_14;
	public static String SQLLoadFormPage_15;
	public static String SQLLoadFormPage_19;
	public static String SQLLoadFormPage_2;
	public static String SQLLoadFormPage_20;
	public static String SQLLoadFormPage_22;
	public static String SQLLoadFormPage_24;
	public static String SQLLoadFormPage_25;
	public static String SQLLoadFormPage_26;
	public static String SQLLoadFormPage_27;
	public static String SQLLoadFormPage_28;
	public static String SQLLoadFormPage_29;
	public static String SQLLoadFormPage_4;
	public static String SQLLoadFormPage_5;
	public static String SQLLoadFormPage_6;
	public static String SQLLoadFormPage_7;
	public static String SQLLoadFormPage_8;
	public static String SQLLoadFormPage_9;
	public static String SQLLoadJob_0;
	public static String SQLLoadJob_1;
	public static String SQLLoadJob_2;
	public static String SQLLoadJob_3;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}

	/**
	 * Private so the class is only used through its static members.
	 */
	private Messages() {
	}
}

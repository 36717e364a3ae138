/*
 * Supplies localized wizard strings through the NLS mechanism. The static block fills each public
 * String field from the properties bundle named after this class, matching keys to field names.
 * The same bundle is also kept as a ResourceBundle for direct lookups.
 */
package com.lanronia.sqlfocus.sqlload.ui.wizards;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings for the sqlload new wizards classes.
 */
public final class Messages extends NLS
{
	private static final String BUNDLE_NAME = Messages.class.getName();
    /**
     * getBundle throws MissingResourceException during class loading if no bundle with this name
     * is found.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String SQLLoadSaveWizard_Title;
	public static String SQLLoadSaveWizard_Error;
	public static String SQLLoadSaveWizard_ErrorProject;
	public static String SQLLoadSaveWizard_ErrorFile;
	public static String SQLLoadSaveWizardPage_Title;
	public static String SQLLoadSaveWizardPage_Description;
	public static String SQLLoadSaveWizardPage_FileControlName;
	public static String SQLLoadSaveWizardPage_ErrorInvalidLocation;
	public static String SQLLoadSaveWizardPage_ErrorProjectExists;
	public static String SQLLoadSaveWizardPage_ErrorMissingFileName;
	public static String SQLLoadSaveWizardPage_ErrorInvalidFileName;

    static 
    {
    	initializeMessages(BUNDLE_NAME, Messages.class);
	}

    public static ResourceBundle getResourceBundle()
    {
        return RESOURCE_BUNDLE;
    }

    /**
     * Made private to avoid instantiation
     */
    private Messages() {	}

}

package com.lanronia.talon.ui.wizards.sqlfile;

/**
 * Stand-in for the host's new project with file wizard page.
 */
public class ETNewProjectWithFileWizardPage {

	public static String getInitialProjectName() {
		throw new UnsupportedOperationException();
	}
}

package com.lanronia.talon.ui.wizards.sqlfile;

import com.lanronia.talon.core.utils.ETTalonCore;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host's new project with file wizard page.
 */
public class ETNewProjectWithFileWizardPage {

	private static final String PROJECT_NAME = "SQLProject"; //$NON-NLS-1$

	private ETNewProjectWithFileWizardPage() {
	}

	/**
	 * @return the first of SQLProject, SQLProject1, SQLProject2, ... that no workspace project has
	 *         (in any case)
	 */
	public static String getInitialProjectName() {
		IProject[] projects = ETTalonCore.getWorkspace().getRoot().getProjects();
		for (int i = 0;; i++) {
			String name = i == 0 ? PROJECT_NAME : PROJECT_NAME + i;
			boolean taken = false;
			for (IProject project : projects) {
				taken |= project.getName().equalsIgnoreCase(name);
			}
			if (!taken) {
				return name;
			}
		}
	}
}

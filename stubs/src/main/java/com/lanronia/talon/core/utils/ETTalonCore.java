package com.lanronia.talon.core.utils;

import com.lanronia.talon.core.sqllog.ETSQLLogManager;
import com.lanronia.talon.core.sqllog.IETSQLLogManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the host's core helpers: the SQL log and the workspace.
 */
public final class ETTalonCore {

	private static final IETSQLLogManager SQL_LOG_MANAGER = new ETSQLLogManager();

	private ETTalonCore() {
	}

	public static IETSQLLogManager getSQLLogManager() {
		return SQL_LOG_MANAGER;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IProject[] getOpenedProjects(IWorkspaceRoot root) {
		List<IProject> opened = new ArrayList<IProject>();
		for (IProject project : root.getProjects()) {
			if (project.isOpen()) {
				opened.add(project);
			}
		}
		return opened.toArray(new IProject[opened.size()]);
	}

	/**
	 * Creates and opens a project with that nature. A location that is the workspace's own (its
	 * root, or the root and the name) keeps the default location.
	 */
	public static void createNewProject(String name, String osLocation, String natureId) throws CoreException {
		IWorkspace workspace = getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		IProjectDescription description = workspace.newProjectDescription(name);
		IPath rootLocation = workspace.getRoot().getLocation();
		IPath location = new Path(osLocation);
		if (!location.equals(rootLocation) && !location.equals(rootLocation.append(name))) {
			description.setLocation(location);
		}
		description.setNatureIds(new String[] { natureId });
		project.create(description, null);
		project.open(null);
	}

	/**
	 * @return the id of the SQL project nature of that platform (EnumServerType.getClassName())
	 */
	public static String createNature(String platformName) {
		return "com.lanronia.host.standin." + platformName.toLowerCase() + "nature"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isCaseSensitiveFileSystem() {
		return EFS.getLocalFileSystem().isCaseSensitive();
	}

	/**
	 * @return true when a project has that name in another case
	 */
	public static boolean projectExistsUnderDifferentCase(String name) throws CoreException {
		for (IProject project : getWorkspace().getRoot().getProjects()) {
			if (project.getName().equalsIgnoreCase(name) && !project.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
}

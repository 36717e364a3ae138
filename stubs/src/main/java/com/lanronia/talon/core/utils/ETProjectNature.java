package com.lanronia.talon.core.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * Stand-in for the host's SQL project natures (one per platform, declared in plugin.xml); they
 * configure nothing.
 */
public class ETProjectNature implements IProjectNature {

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}

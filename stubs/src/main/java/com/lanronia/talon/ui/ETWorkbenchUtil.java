package com.lanronia.talon.ui;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Stand-in for the host's workbench helpers.
 */
public final class ETWorkbenchUtil {

	private ETWorkbenchUtil() {
	}

	/**
	 * @return the active workbench window, null off the UI thread or when none is active
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * @return the view of that id in the active page, null when it is not open
	 */
	public static IViewPart findView(String viewId) {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		return page == null ? null : page.findView(viewId);
	}
}

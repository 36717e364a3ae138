package com.lanronia.sqlfocus.sqlload.ui.tests;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.SynchronousBundleListener;

/**
 * Runs the workbench tests once the workbench has started, when the system property sqlload.tests
 * is true (or a part of the names of the tests to run); prints "N passed, N failed", closes the workbench and exits non-zero on a failure.
 */
public class WorkbenchTestRunner implements IStartup {

	static final Class<?>[] TESTS = { NewLoadTest.class, EditorTest.class, RunTest.class, FileTest.class };

	public void earlyStartup() {
		final String only = System.getProperty("sqlload.tests");
		if (only == null) {
			return;
		}
		Request request = Request.classes(TESTS);
		if (!"true".equals(only)) {
			// a part of a test name runs only the tests whose names have it
			request = request.filterWith(new Filter() {
				public boolean shouldRun(Description description) {
					return description.getMethodName() == null || description.getMethodName().contains(only);
				}

				public String describe() {
					return only;
				}
			});
		}
		JUnitCore core = new JUnitCore();
		core.addListener(new RunListener() {
			@Override
			public void testStarted(Description description) {
				System.out.println("TEST " + description.getMethodName());
			}
		});
		Result result = core.run(request);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
		}
		int failed = result.getFailureCount();
		System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		if (failed > 0) {
			// the application sets the exit code when it returns; the plug-in stops after that
			final Bundle bundle = FrameworkUtil.getBundle(getClass());
			bundle.getBundleContext().addBundleListener((SynchronousBundleListener) event -> {
				if (event.getBundle() == bundle && event.getType() == BundleEvent.STOPPING) {
					System.setProperty("eclipse.exitcode", "1");
				}
			});
		}
		Display.getDefault().syncExec(() -> {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
			PlatformUI.getWorkbench().close();
		});
	}
}

package com.lanronia.sqlfocus.sqlload.ui.tests;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.ui.views.DataSourcesView;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Drives the workbench from the test thread: UI work runs on the UI thread, events go to the real
 * controls.
 */
final class UI {

	private UI() {
	}

	interface Action {
		void run() throws Exception;
	}

	static <T> T sync(Callable<T> callable) {
		Object[] result = new Object[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				result[0] = e;
			}
		});
		if (result[0] instanceof Exception) {
			throw new IllegalStateException((Exception) result[0]);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static void run(Action action) {
		sync(() -> {
			action.run();
			return null;
		});
	}

	static void async(Action action) {
		Display.getDefault().asyncExec(() -> {
			try {
				action.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	static void waitUntil(String what, Callable<Boolean> condition) {
		for (long end = System.currentTimeMillis() + 30000; !Boolean.TRUE.equals(sync(condition));) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				fail();
			}
		}
	}

	static IWorkbenchPage page() {
		return sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	static void closeEditors() {
		// the queued UI updates of the editors run first
		run(() -> {
			while (Display.getDefault().readAndDispatch()) {
				// runs them all
			}
		});
		run(() -> page().closeAllEditors(false));
	}

	/** Waits for an editor other than the given one to become active. */
	static FormEditor newEditor(IEditorPart old) {
		waitUntil("an editor", () -> page().getActiveEditor() != null && page().getActiveEditor() != old);
		return (FormEditor) page().getActiveEditor();
	}

	/** Selects the datasource of that alias (null: none) in the Data Sources view. */
	static void selectDatasource(String alias) {
		run(() -> {
			Table table = ((TableViewer) field(page().showView(DataSourcesView.ID), "viewer")).getTable();
			table.deselectAll();
			for (int i = 0; i < table.getItemCount(); i++) {
				if (table.getItem(i).getText().startsWith(alias + " [")) {
					table.select(i);
				}
			}
			send(table, SWT.Selection);
		});
	}

	/** Chooses SQL Load > New SQL Load in the workbench window's menu bar. */
	static FormEditor newLoadFromMenu() {
		IEditorPart old = page().getActiveEditor();
		run(() -> choose(find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar(), "SQL Load")
				.getMenu(), "New SQL Load"));
		return newEditor(old);
	}

	static MenuItem find(Menu menu, String text) {
		send(menu, SWT.Show);
		for (MenuItem item : menu.getItems()) {
			if (item.getText().replace("&", "").equals(text)) {
				return item;
			}
		}
		fail("no menu item " + text);
		return null;
	}

	static ISQLLoadExecutor executor(IEditorPart editor) {
		return sync(() -> editor.getEditorInput().getAdapter(ISQLLoadExecutor.class));
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	static void send(Widget widget, int type) {
		Event event = new Event();
		event.button = 1;
		event.x = 1;
		event.y = 1;
		widget.notifyListeners(type, event);
	}

	/** Clicks a button: a check box toggles, a radio button is chosen among its siblings. */
	static void click(Button button) {
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
					((Button) sibling).setSelection(false);
				}
			}
			button.setSelection(true);
		} else if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		send(button, SWT.Selection);
	}

	/** Types a value into a spinner and leaves it. */
	static void type(Spinner spinner, int value) {
		spinner.setSelection(value);
		send(spinner, SWT.Modify);
		send(spinner, SWT.FocusOut);
	}

	/**
	 * Waits until the link can be clicked, then clicks it (mouse down and up on it) in the same UI
	 * step, so a change of its enablement that is still queued cannot come in between.
	 */
	static void clickLink(Control link) {
		waitUntil("the link enabled and laid out", () -> {
			boolean clickable = link.isEnabled() && link.getSize().x > 1 && link.getSize().y > 1;
			if (clickable) {
				send(link, SWT.MouseDown);
				send(link, SWT.MouseUp);
			}
			return clickable;
		});
	}

	/** Opens the menu and chooses the item. */
	static void choose(Menu menu, String text) {
		MenuItem item = find(menu, text);
		assertTrue(text + " is enabled", item.getEnabled());
		send(item, SWT.Selection);
	}

	/** Chooses the first child of the tree item with that text and presses the button. */
	static void chooseChild(Shell dialog, String parent, String button) {
		Tree tree = find(dialog, Tree.class, null);
		for (TreeItem item : tree.getItems()) {
			if (item.getText().equals(parent)) {
				Event expand = new Event();
				expand.item = item;
				tree.notifyListeners(SWT.Expand, expand);
				tree.setSelection(item.getItem(0));
				send(tree, SWT.Selection);
			}
		}
		click(find(dialog, Button.class, button));
	}

	static <T extends Control> T find(Control root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || text.equals(textOf(root)))) {
			return type.cast(root);
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String textOf(Control control) {
		try {
			return String.valueOf(control.getClass().getMethod("getText").invoke(control)).replace("&", "");
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** Waits for a shell with that title and returns it. */
	static Shell shell(String title) {
		waitUntil("shell " + title, () -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) {
					return true;
				}
			}
			return false;
		});
		return sync(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) {
					return shell;
				}
			}
			return null;
		});
	}

	static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		return project;
	}

	static IFile file(IProject project, String name, String text) throws Exception {
		IFile file = project.getFile(name);
		file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

	/** Runs SQL on a datasource of the registry and returns the first column of its first row. */
	static int query(String datasourceId, String sql) throws Exception {
		ServerIdentifier id = (ServerIdentifier) ETConfigurationManager.getContentProviderforDatasource(datasourceId)
				.getDatasource().getData();
		try (Connection connection = id.openConnection(); Statement statement = connection.createStatement()) {
			if (!statement.execute(sql)) {
				return 0;
			}
			ResultSet resultSet = statement.getResultSet();
			resultSet.next();
			return resultSet.getInt(1);
		}
	}
}

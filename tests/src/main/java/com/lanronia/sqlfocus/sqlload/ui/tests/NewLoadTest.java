/*
 * Drives the workbench UI to check how new SQL loads are created and which editor page they open
 * on. Each test starts a load from a different place: the menu bar, the File > New > Other wizard,
 * the context menu of a SQL editor, or an editor input built in code. It then checks the new
 * editor's active page and the load's settings and datasource. The Data Sources view selection and
 * the editors are shared workbench state, so the after-test method resets both.
 */
package com.lanronia.sqlfocus.sqlload.ui.tests;

import static com.lanronia.sqlfocus.sqlload.ui.tests.UI.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanronia.dboptimizer.core.ui.forms.limitedlicense.LimitedLicenseFormPage;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.sqlload.executor.DefaultSQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.load.IEndCondition;
import com.lanronia.sqlfocus.sqlload.load.ISQLLoad;
import com.lanronia.sqlfocus.sqlload.load.ISleep;
import com.lanronia.sqlfocus.sqlload.load.SQLLoad;
import com.lanronia.sqlfocus.sqlload.ui.editor.SQLLoadFormEditor;
import com.lanronia.sqlfocus.sqlload.ui.editor.SQLLoadFormPage;
import com.lanronia.sqlfocus.sqlload.ui.editor.input.SQLLoadEditorInput;
import com.lanronia.talon.core.model.sqleditor.ISQLEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/**
 * New loads and the licence page.
 */
public class NewLoadTest {

	/**
	 * Clears the Data Sources selection and closes every editor after each test, so the next test
	 * starts with no datasource chosen and no editor active.
	 */
	@After
	public void close() {
		selectDatasource(null);
		closeEditors();
	}

	@Test
	public void newLoadFromTheMenuOnTheCurrentDatasource() {
		selectDatasource(null);
		// The load is created with nothing selected in Data Sources, so it has no datasource id
		// and keeps the defaults asserted below.
		FormEditor editor = newLoadFromMenu();
		assertTrue(editor.getActivePageInstance() instanceof SQLLoadFormPage);
		ISQLLoad load = executor(editor).getLoad();
		assertNull(load.getDatasourceId());
		assertEquals(IEndCondition.EndType.TIMED, load.getEndCondition().getType());
		// The timed limit of 600000 ms is 10 minutes, which matches the value of 10 that the
		// minutes spinner shows below.
		assertEquals(600000, load.getEndCondition().getLimit());
		assertEquals(15, load.getParallelCount());
		assertEquals(ISleep.SleepType.FIXED, load.getSleep().getType());
		assertEquals(250, load.getSleep().getFixedDelay());
		// The spinners are private fields of the page, read by reflection, and their selection is
		// read on the UI thread through sync.
		Spinner sessions = field(editor.getActivePageInstance(), "spinnerSessions");
		Spinner minutes = field(editor.getActivePageInstance(), "spinnerTimeMinutes");
		assertEquals(15, (int) sync(sessions::getSelection));
		assertEquals(10, (int) sync(minutes::getSelection));

		selectDatasource("Warehouse");
		editor = newLoadFromMenu();
		assertTrue(editor.getActivePageInstance() instanceof SQLLoadFormPage);
		// Selecting Warehouse still leaves the new load without a datasource id and on the form
		// page.
		assertNull(executor(editor).getLoad().getDatasourceId());

		selectDatasource("Sales");
		editor = newLoadFromMenu();
		// With Sales selected, the load takes the id "sales" and opens on the licence page instead
		// of the form page.
		assertTrue(editor.getActivePageInstance() instanceof LimitedLicenseFormPage);
		assertEquals("sales", executor(editor).getLoad().getDatasourceId());
	}

	@Test
	public void newLoadFromFileNewOther() {
		// The editor active before the wizard is kept so that newEditor waits for a different one.
		IEditorPart old = page().getActiveEditor();
		// Runs asynchronously because the wizard dialog is modal, and a synchronous call would
		// block until the dialog closes.
		async(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.newWizard", null));
		Shell dialog = shell("New");
		// Expands the SQL Load category, selects its first wizard and presses Finish.
		run(() -> chooseChild(dialog, "SQL Load", "Finish"));
		FormEditor editor = newEditor(old);
		assertTrue(editor instanceof SQLLoadFormEditor);
		assertEquals(15, executor(editor).getLoad().getParallelCount());
	}

	@Test
	public void loadTestTheSelectionOfASQLEditor() throws Exception {
		IProject project = project("Selection");
		IFile withDatasource = file(project, "a.sql", "select 1 from dual;\nselect 2 from dual");
		IFile without = file(project, "b.sql", "select 3 from dual");
		selectDatasource("Sales");
		IEditorPart sqlEditor = sync(() -> IDE.openEditor(page(), withDatasource));
		assertTrue(sqlEditor instanceof ISQLEditor);
		// Offset 20 skips "select 1 from dual;" (19 characters) and its newline, and length 18
		// covers exactly "select 2 from dual".
		run(() -> ((ITextEditor) sqlEditor).selectAndReveal(20, 18));
		FormEditor editor = loadTestSQL(sqlEditor);
		assertTrue(editor.getActivePageInstance() instanceof LimitedLicenseFormPage);
		assertEquals("select 2 from dual", executor(editor).getLoad().getAdHocSQL());
		assertEquals("sales", executor(editor).getLoad().getDatasourceId());

		selectDatasource(null);
		IEditorPart noDatasource = sync(() -> IDE.openEditor(page(), without));
		editor = loadTestSQL(noDatasource);
		assertTrue(editor.getActivePageInstance() instanceof SQLLoadFormPage);
		// With nothing selected in the second editor, the load gets an empty ad hoc SQL text and,
		// with no datasource chosen, opens on the form page.
		assertEquals("", executor(editor).getLoad().getAdHocSQL());
	}

	@Test
	public void aLoadOnAnUnlicensedPlatformShowsTheLicencePage() {
		SQLLoad load = new SQLLoad();
		// A load whose datasource is SQL Server opens on the licence page, which should show this
		// message.
		load.setDatasource("inventory", "Inventory", EnumServerType.SQLSERVER);
		FormEditor editor = (FormEditor) sync(() -> page().openEditor(
				new SQLLoadEditorInput(new DefaultSQLLoadExecutor(load)), SQLLoadFormEditor.EDITOR_ID));
		assertTrue(editor.getActivePageInstance() instanceof LimitedLicenseFormPage);
		Label message = sync(() -> find(editor.getActivePageInstance().getPartControl(), Label.class,
				"The platform SQL Server is not licensed for executing load."));
		assertTrue(message != null);
	}

	/** Runs Load Test SQL from the SQL editor's context menu and returns the editor it opens. */
	private static FormEditor loadTestSQL(IEditorPart sqlEditor) {
		// Reads the SQL editor's private source viewer by reflection, searching up its
		// superclasses, to reach the text widget that owns the context menu.
		ISourceViewer viewer = sync(() -> field(sqlEditor, "fSourceViewer"));
		run(() -> choose(viewer.getTextWidget().getMenu(), "Load Test SQL"));
		return newEditor(sqlEditor);
	}
}

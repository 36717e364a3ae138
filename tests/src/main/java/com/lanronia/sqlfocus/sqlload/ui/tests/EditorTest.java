/*
 * Drives a new SQL Load editor through its widgets and checks that the ISQLLoad held by the
 * editor's executor follows each change, and that a change to the model reaches the widgets. Each
 * test opens the editor with newLoadFromMenu and reaches private widgets of SQLLoadFormPage by
 * their field names as strings. It changes them inside run blocks, then asserts on the model,
 * using waitUntil where the result shows up later. Because the names are plain strings, renaming a
 * field of SQLLoadFormPage is not caught at compile time. The @After hook calls closeEditors after
 * every test.
 */
package com.lanronia.sqlfocus.sqlload.ui.tests;

import static com.lanronia.sqlfocus.sqlload.ui.tests.UI.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.ui.forms.widgets.CustomImageHyperlink;
import com.lanronia.sqlfocus.sqlload.load.IEndCondition;
import com.lanronia.sqlfocus.sqlload.load.ISQLLoad;
import com.lanronia.sqlfocus.sqlload.load.ISleep;
import com.lanronia.sqlfocus.sqlload.ui.editor.Messages;
import com.lanronia.sqlfocus.sqlload.ui.editor.SQLLoadFormPage;
import com.lanronia.ui.text.sql.SQLProjectionViewer;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.After;
import org.junit.Test;

/**
 * Editing a load in the SQL Load editor.
 */
public class EditorTest {

	@After
	public void close() {
		closeEditors();
	}

	/**
	 * Starts from an empty load, where play is disabled and the editor is clean, then changes the
	 * ad hoc SQL, sessions, end condition and delay in turn. After that it changes the model
	 * directly and switches to a SQL file.
	 */
	@Test
	public void editingTheLoadKeepsWidgetsAndModelInStep() throws Exception {
		// The file holds two statements, so the same count of 2 is expected again once the load
		// switches from ad hoc SQL to this file.
		IFile sqlFile = file(project("Editing"), "c.sql", "update t set a = 1;\nupdate t set a = 2");
		FormEditor editor = newLoadFromMenu();
		SQLLoadFormPage page = (SQLLoadFormPage) editor.getActivePageInstance();
		ISQLLoad load = executor(editor).getLoad();
		CustomImageHyperlink play = field(page, "hyperlinkPlayPause");
		StyledText adHoc = ((SQLProjectionViewer) field(page, "projectionViewerAdHocSQL")).getTextWidget();
		waitUntil("play disabled without statements", () -> !play.getEnabled());
		assertFalse(sync(editor::isDirty));

		run(() -> {
			// The text has two statements split at the semicolon, and a FocusOut event is sent
			// after it. The assertions below then expect both statements in the load.
			adHoc.setText("select 1 from dual; select 2 from dual");
			send(adHoc, SWT.FocusOut);
			type(field(page, "spinnerSessions"), 4);
			// buttonExecutions is clicked before its spinner is typed into; the load is then
			// expected to end after a COUNT of 20 executions.
			click(field(page, "buttonExecutions"));
			type(field(page, "spinnerExecutions"), 20);
		});
		assertEquals(2, load.getStatements().size());
		assertEquals(4, load.getParallelCount());
		assertEquals(IEndCondition.EndType.COUNT, load.getEndCondition().getType());
		assertEquals(20, load.getEndCondition().getLimit());
		waitUntil("play enabled with statements", play::getEnabled);
		assertTrue(sync(editor::isDirty));

		run(() -> {
			// buttonExecEnd leaves the load with no end condition at all (null). Random delay
			// stores its two spinners as minimum 100 and maximum 400.
			click(field(page, "buttonExecEnd"));
			click(field(page, "buttonRandomDelay"));
			type(field(page, "spinnerRandomDelay1"), 100);
			type(field(page, "spinnerRandomDelay2"), 400);
		});
		assertNull(load.getEndCondition());
		assertEquals(ISleep.SleepType.RANDOM, load.getSleep().getType());
		assertArrayEquals(new int[] { 100, 400 }, new int[] { load.getSleep().getMinimumDelay(), load.getSleep().getMaximumDelay() });

		// This runs in the opposite direction: the model is set to 9 and the sessions spinner must
		// show 9.
		run(() -> load.setParallelCount(9));
		assertEquals(9, (int) sync(((Spinner) field(page, "spinnerSessions"))::getSelection));

		// With FILE as the source and no file chosen, play must go back to disabled even though
		// the ad hoc text still has statements.
		run(() -> click(field(page, "buttonFileSQL")));
		assertEquals(ISQLLoad.SQLSourceType.FILE, load.getSQLSourceType());
		waitUntil("play disabled without a file", () -> !play.getEnabled());
		// The click opens a dialog, so it is sent with async; the test then finds that dialog's
		// shell by its title.
		async(() -> click(field(page, "buttonFromWorkspace")));
		Shell dialog = shell(Messages.SQLLoadFormPage_19);
		run(() -> chooseChild(dialog, "Editing", "OK"));
		waitUntil("the SQL file", () -> load.getSQLFile() != null);
		assertEquals(sqlFile.getLocation().toFile(), load.getSQLFile());
		assertEquals(2, load.getStatements().size());
		assertEquals(sqlFile.getLocation().toOSString(), sync(((Text) field(page, "textFileName"))::getText));
		assertEquals("update t set a = 1;\nupdate t set a = 2",
				sync(((SQLProjectionViewer) field(page, "projectionViewerFileSQL")).getTextWidget()::getText));
		waitUntil("play enabled with the file's statements", play::getEnabled);
	}

	/**
	 * The popup is found through FileTest.popupList. It lists exactly two entries, and picking the
	 * second one, Sales, sets the id, the Oracle type, the form title and the form message.
	 */
	@Test
	public void theHeadingLinkChoosesASupportedDatasource() {
		FormEditor editor = newLoadFromMenu();
		SQLLoadFormPage page = (SQLLoadFormPage) editor.getActivePageInstance();
		Form form = sync(() -> page.getManagedForm().getForm().getForm());
		clickLink(sync(() -> find(form.getHead(), Hyperlink.class, Messages.SQLLoadFormPage_24)));
		waitUntil("the datasource popup", () -> FileTest.popupList() != null);
		run(() -> {
			List list = FileTest.popupList();
			assertArrayEquals(new String[] { "Inventory [SQL Server]", "Sales [Oracle]" }, list.getItems());
			list.setSelection(1);
			send(list, SWT.DefaultSelection);
		});
		ISQLLoad load = executor(editor).getLoad();
		assertEquals("sales", load.getDatasourceId());
		assertEquals(EnumServerType.ORACLE, load.getDataSourceType());
		assertEquals("Sales", sync(form::getText));
		assertEquals(Messages.SQLLoadFormPage_22, sync(form::getMessage));
		assertTrue(page.getContentProvider() != null);
	}

	/**
	 * The first Format SQL call covers only the second statement. The second call has no selection
	 * and covers the whole text.
	 */
	@Test
	public void formatSQLFormatsTheSelectionOrAll() {
		FormEditor editor = newLoadFromMenu();
		SQLLoadFormPage page = (SQLLoadFormPage) editor.getActivePageInstance();
		run(() -> executor(editor).getLoad().setDatasource("sales", "Sales", EnumServerType.ORACLE));
		StyledText adHoc = ((SQLProjectionViewer) field(page, "projectionViewerAdHocSQL")).getTextWidget();
		String first = "select 1 from dual;\n";
		run(() -> {
			adHoc.setText(first + "select x,y from z where x=1");
			// The selection starts right after the first newline, so the first statement must come
			// back unchanged as the prefix.
			adHoc.setSelection(first.length(), adHoc.getCharCount());
			send(adHoc, SWT.MenuDetect);
			choose(adHoc.getMenu(), Messages.SQLLoadFormPage_25);
		});
		String formatted = sync(adHoc::getText);
		// The second statement is 27 characters before formatting. Requiring more than 30
		// characters after the first line checks that the formatter added layout rather than
		// leaving the text as it was.
		assertTrue(formatted, formatted.startsWith(first) && formatted.length() > first.length() + 30);
		run(() -> {
			// This puts the caret at 0 with an empty selection. The command then formats the whole
			// text, which must now start with SELECT on a line of its own.
			adHoc.setSelection(0);
			send(adHoc, SWT.MenuDetect);
			choose(adHoc.getMenu(), Messages.SQLLoadFormPage_25);
		});
		String all = sync(adHoc::getText);
		assertNotEquals(formatted, all);
		assertTrue(all, all.startsWith("SELECT\n"));
		assertTrue(sync(editor::isDirty));
	}
}

/*
 * Runs loads on the "sales" datasource by clicking the editor's links and checks what the database
 * and the SQL log record. Each test first calls open(), which sets the page, executor and
 * play-link fields that start, ended and close then read. The hits table is dropped and created
 * again before each test, and the number of rows in it counts the executions that ran. The
 * after-test method clears the SQL log setting, waits until the page shows the run has ended, and
 * then closes the editors.
 */
package com.lanronia.sqlfocus.sqlload.ui.tests;

import static com.lanronia.sqlfocus.sqlload.ui.tests.UI.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.ui.forms.widgets.CustomImageHyperlink;
import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor.ExecutionState;
import com.lanronia.sqlfocus.sqlload.ui.SQLLoadUIPlugin;
import com.lanronia.sqlfocus.sqlload.ui.editor.SQLLoadFormPage;
import com.lanronia.sqlfocus.sqlload.ui.log.SQLLoadUILog;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.sqllog.ETSQLLogEntry;
import com.lanronia.talon.core.sqllog.ETSQLLogManager;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.ui.text.sql.SQLProjectionViewer;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.forms.editor.FormEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Running a load from the editor's links on an H2 datasource, and its log.
 */
public class RunTest {

	/**
	 * The SQL Log view's id, used to hide the view before a run and to see it come back.
	 */
	private static final String SQL_LOG_VIEW = "com.lanronia.talon.sqllog.ui.ETSQLLogView";

	private final ETDBContentProvider sales = (ETDBContentProvider) ETConfigurationManager
			.getContentProviderforDatasource("sales");

	private SQLLoadFormPage page;
	private ISQLLoadExecutor executor;
	private CustomImageHyperlink play;

	@Before
	public void table() throws Exception {
		query("sales", "drop table if exists hits; create table hits(n int)");
		// Each test starts with Sales disconnected, so the assertion after the first run shows
		// that the run connected it.
		sales.disconnect();
	}

	@After
	public void close() {
		System.clearProperty(ETSQLLogManager.ENABLED_PROPERTY);
		// A load that is still running or stopping is waited out so that its editor is not closed
		// in the middle of a run.
		waitUntil("the page showing the end of the run", this::ended);
		closeEditors();
	}

	@Test
	public void playRunsTheSessionsAndPauseResumeStopDisconnectAndChangeStopIt() throws Exception {
		// 2 sessions each running the insert 3 times should give 6 rows in hits.
		open("insert into hits values (1)", 2, 3);
		clickLink(play);
		waitUntil("3 executions of 2 sessions", () -> rows() == 6 && ended());
		assertTrue(sales.isConnected());

		// After this click the load has no end condition, as asserted next, so it runs until it is
		// stopped.
		run(() -> click(field(page, "buttonExecEnd")));
		assertNull(executor.getLoad().getEndCondition());
		start();
		// On a running load, the play link pauses it.
		clickLink(play);
		waitUntil("paused", () -> executor.getState() == ExecutionState.PAUSED);
		int paused = rows();
		Thread.sleep(600);
		// While paused, 600 ms pass without any new row.
		assertEquals(paused, rows());
		clickLink(play);
		waitUntil("resumed", () -> executor.getState() == ExecutionState.STARTED && rows() > paused);
		clickLink(field(page, "hyperlinkStop"));
		waitUntil("stopped", this::ended);

		start();
		// An active run is also ended by disconnecting the datasource, and then by setting its
		// datasource again.
		sales.disconnect();
		waitUntil("stopped on disconnect", this::ended);
		start();
		sales.setDatasource(sales.getDatasource());
		waitUntil("stopped on a change", this::ended);
	}

	@Test
	public void executionsAndErrorsGoToTheSQLLogWhenItIsOn() throws Exception {
		assertTrue(SQLLoadUIPlugin.getLoggers().stream().anyMatch(logger -> logger instanceof SQLLoadUILog));
		// The view is hidden so that the wait below shows that the run itself opened it.
		run(() -> {
			IViewPart view = ETWorkbenchUtil.findView(SQL_LOG_VIEW);
			if (view != null) {
				page().hideView(view);
			}
		});
		// Both statements end in "13)", so one session with one execution logs exactly two
		// entries: the insert that works and the one that fails on the unknown table.
		open("insert into hits values (13);\ninsert into missing values (13)", 1, 1);
		clickLink(play);
		waitUntil("the SQL Log view", () -> ETWorkbenchUtil.findView(SQL_LOG_VIEW) != null);
		waitUntil("stopped", this::ended);
		List<ETSQLLogEntry> logged = logged("13)");
		assertEquals(2, logged.size());
		assertTrue(logged.get(0).getElapsedMs() != null && logged.get(0).getError() == null);
		assertTrue(logged.get(0).getConnection().startsWith("Sales"));
		assertTrue(logged.get(1).getError(), logged.get(1).getError().contains("MISSING"));

		// With the log turned off, a second run adds the second row to hits (the failing insert
		// never adds one), and the log still has only the two earlier entries.
		System.setProperty(ETSQLLogManager.ENABLED_PROPERTY, "false");
		clickLink(play);
		waitUntil("a second run", () -> rows() == 2 && ended());
		assertEquals(2, logged("13)").size());
	}

	/** Opens a new load on Sales with that SQL, sessions and executions. */
	private void open(String sql, int sessions, int executions) {
		FormEditor editor = newLoadFromMenu();
		page = (SQLLoadFormPage) editor.getActivePageInstance();
		executor = executor(editor);
		play = field(page, "hyperlinkPlayPause");
		StyledText adHoc = ((SQLProjectionViewer) field(page, "projectionViewerAdHocSQL")).getTextWidget();
		run(() -> {
			// The datasource is set on the load directly, on the UI thread, together with the
			// widget changes.
			executor.getLoad().setDatasource("sales", "Sales", EnumServerType.ORACLE);
			adHoc.setText(sql);
			// The focus-out follows setText so that listeners which act on leaving the field see
			// the new SQL.
			send(adHoc, SWT.FocusOut);
			type(field(page, "spinnerSessions"), sessions);
			// The executions option is chosen before its spinner is typed into.
			click(field(page, "buttonExecutions"));
			type(field(page, "spinnerExecutions"), executions);
		});
	}

	private void start() {
		// the job of the last run ends within its poll interval; it stops the executor when cancelled
		waitUntil("the last run's job", () -> ((Job) field(page, "executionJob")).getState() == Job.NONE);
		clickLink(play);
		// Waits for a running load with rows already inserted and an enabled play link, so that a
		// following pause click or disconnect acts on a live run.
		waitUntil("started", () -> executor.getState() == ExecutionState.STARTED && rows() > 0 && play.getEnabled());
	}

	/** The load has stopped and the page shows it: play enabled, stop disabled. */
	private boolean ended() {
		return executor.getState() == ExecutionState.STOPPED && play.getEnabled()
				&& !((CustomImageHyperlink) field(page, "hyperlinkStop")).getEnabled();
	}

	private static int rows() throws Exception {
		// Each call opens its own connection through query, so the count does not depend on the
		// load's sessions.
		return query("sales", "select count(*) from hits");
	}

	private static List<ETSQLLogEntry> logged(String sqlEnd) {
		// Entries without SQL are skipped, and a suffix match keeps the entries of one test's
		// statements, for example "13)".
		return ETTalonCore.getSQLLogManager().getEntries().stream()
				.filter(entry -> entry.getSql() != null && entry.getSql().endsWith(sqlEnd)).collect(Collectors.toList());
	}
}

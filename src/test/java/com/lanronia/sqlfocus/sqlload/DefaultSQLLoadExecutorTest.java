/*
 * Registers one datasource id backed by an in-memory H2 database, then drives executors against a
 * one-column table. The test object is both monitor and logger and records every callback as a
 * string in one list. waitFor polls that list for a state name, and the assertions count or order
 * the recorded strings.
 */
package com.lanronia.sqlfocus.sqlload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqlfocus.sqlload.executor.DefaultSQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.executor.IExecutionMonitor;
import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor.ExecutionState;
import com.lanronia.sqlfocus.sqlload.executor.IStatus;
import com.lanronia.sqlfocus.sqlload.load.IEndCondition;
import com.lanronia.sqlfocus.sqlload.load.ISleep;
import com.lanronia.sqlfocus.sqlload.load.SQLLoad;
import com.lanronia.sqlfocus.sqlload.log.ISQLLoadLogger;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The executor against H2 databases of the stand-in datasource registry.
 */
public class DefaultSQLLoadExecutorTest implements IExecutionMonitor, ISQLLoadLogger {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the sessions
	 * and the checks see the same table.
	 */
	private static final String URL = "jdbc:h2:mem:executor;DB_CLOSE_DELAY=-1";

	/**
	 * Synchronized because the notifier and session threads add to it; first and count also stream
	 * it under its lock.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void datasources() throws Exception {
		File settings = File.createTempFile("datasources", ".properties");
		Files.writeString(settings.toPath(), "sales = Sales|ORACLE|" + URL + "|sa|\n");
		System.setProperty(ETConfigurationManager.SETTINGS_PROPERTY, settings.getPath());
		// Reloaded after the property points at the temporary settings file.
		ETConfigurationManager.reload();
	}

	@Before
	public void table() throws Exception {
		try (Connection connection = DriverManager.getConnection(URL, "sa", "")) {
			// Recreated before each test so that row counts start at zero.
			connection.createStatement().execute("drop table if exists hits; create table hits(n int)");
		}
	}

	@Test
	public void eachSessionRunsTheStatementsCountTimesWithTheSleepBetween() throws Exception {
		DefaultSQLLoadExecutor executor = executor("insert into hits values (1);\nselect count(*) from hits", 3);
		executor.getLoad().setEndCondition(IEndCondition.EndType.COUNT, 4);
		executor.getLoad().setSleep(ISleep.SleepType.FIXED, new int[] { 100 });
		long start = System.currentTimeMillis();
		executor.start();
		waitFor("STOPPED");
		// 3 sessions times 4 passes give 12 inserts, and 2 statements per pass give 24 starts and
		// 24 ends; each session sleeps 100 ms three times, so the run takes at least 300 ms, and
		// progress is 12 * 100 / (3 * 4) = 100.
		assertTrue(System.currentTimeMillis() - start >= 300);
		assertEquals(12, rows());
		assertEquals(100, executor.getProgress());
		assertEquals(24, count("start"));
		assertEquals(24, count("end"));
		assertTrue(events.toString(), events.indexOf("STARTED") >= 0 && events.indexOf("STARTED") < events.indexOf("STOPPED"));
	}

	@Test
	public void aTimedLoadStopsAfterItsRunningTime() throws Exception {
		DefaultSQLLoadExecutor executor = executor("insert into hits values (1)", 2);
		executor.getLoad().setEndCondition(IEndCondition.EndType.TIMED, 500);
		long start = System.currentTimeMillis();
		executor.start();
		waitFor("STOPPED");
		long elapsed = System.currentTimeMillis() - start;
		// The lower bound comes from the 500 ms limit; the upper bound allows for connection and
		// thread start-up.
		assertTrue(elapsed + " ms", elapsed >= 500 && elapsed < 3000);
		assertTrue(rows() > 2);
	}

	@Test
	public void aPausedLoadRunsNothingUntilResumedAndStopsWhenAsked() throws Exception {
		DefaultSQLLoadExecutor executor = executor("insert into hits values (1)", 2);
		executor.getLoad().setSleep(ISleep.SleepType.FIXED, new int[] { 20 });
		// No end condition has been set yet, so the progress is -1.
		assertEquals(-1, executor.getProgress());
		executor.start();
		executor.pause();
		// PAUSED arrives once both sessions are blocked.
		waitFor("PAUSED");
		int paused = rows();
		Thread.sleep(300);
		assertEquals(paused, rows());
		executor.resume();
		// resume sets STARTED before it returns, without waiting for the sessions.
		assertEquals(ExecutionState.STARTED, executor.getState());
		Thread.sleep(300);
		assertTrue(rows() > paused);
		executor.stop();
		waitFor("STOPPED");
		assertEquals(ExecutionState.STOPPED, executor.getState());
		// Drops the logger lines so that only the order of states remains.
		events.removeIf(e -> e.startsWith("start") || e.startsWith("end"));
		assertEquals("[STARTED, PAUSING, PAUSED, STARTED, STOPPED]", events.toString());
	}

	@Test
	public void sqlAndConnectionErrorsReachMonitorsAndLoggers() throws Exception {
		// The table does not exist, so the only statement fails once, and the COUNT of 1 ends the
		// run after that pass.
		DefaultSQLLoadExecutor executor = executor("insert into missing values (1)", 1);
		executor.getLoad().setEndCondition(IEndCondition.EndType.COUNT, 1);
		executor.start();
		waitFor("STOPPED");
		String start = first("start ");
		String id = start.split(" ")[1];
		assertEquals("start " + id + " insert into missing values (1)", start);
		String message = first("error " + id + " ").substring(("error " + id + " ").length());
		// H2 upper-cases the unquoted table name in its message; the same message reaches both the
		// logger and the monitor's notice.
		assertTrue(events.toString(), message.contains("MISSING") && events.contains("status ERROR " + message));

		events.clear();
		// An unknown id finds no datasource, so start fails with a message naming the alias; the
		// same executor can start again because it is STOPPED.
		executor.getLoad().setDatasource("nowhere", "Nowhere", EnumServerType.ORACLE);
		executor.start();
		waitFor("STOPPED");
		assertTrue(events.toString(), first("status ERROR ").contains("Nowhere"));
	}

	private DefaultSQLLoadExecutor executor(String sql, int sessions) {
		SQLLoad load = new SQLLoad();
		load.setDatasource("sales", "Sales", EnumServerType.ORACLE);
		load.setAdHocSQL(sql);
		load.setParallelCount(sessions);
		DefaultSQLLoadExecutor executor = new DefaultSQLLoadExecutor(load);
		executor.addExecutionMonitor(this);
		executor.addLogger(this);
		return executor;
	}

	private int rows() throws Exception {
		try (Connection connection = DriverManager.getConnection(URL, "sa", "")) {
			ResultSet resultSet = connection.createStatement().executeQuery("select count(*) from hits");
			resultSet.next();
			return resultSet.getInt(1);
		}
	}

	private String first(String prefix) {
		synchronized (events) {
			return events.stream().filter(e -> e.startsWith(prefix)).findFirst().orElse("none: " + events);
		}
	}

	private long count(String prefix) {
		synchronized (events) {
			return events.stream().filter(e -> e.startsWith(prefix)).count();
		}
	}

	private void waitFor(String state) throws InterruptedException {
		// Polls at most 200 times at 50 ms each, ten seconds in all.
		for (int i = 0; i < 200 && !events.contains(state); i++) {
			Thread.sleep(50);
		}
		assertTrue(events.toString(), events.contains(state));
	}

	public void executorStateChanged(ExecutionState state, IStatus status) {
		// A state is recorded as its name, and a notice as "status" followed by its type and
		// message.
		events.add(state != null ? state.name() : "status " + status.getType() + " " + status.getMessage());
	}

	public void logExecutionStart(long execId, String sql, ServerIdentifier id) {
		events.add("start " + execId + " " + sql);
	}

	public void logExecutionEnd(long execId, long startTime, long endTime) {
		events.add("end " + execId);
	}

	public void logExecutionError(long execId, Exception ex) {
		events.add("error " + execId + " " + ex.getMessage());
	}
}

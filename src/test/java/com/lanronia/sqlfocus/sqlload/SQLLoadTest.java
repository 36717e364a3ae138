/*
 * Tests the SQL load model and its persister by driving SQLLoad through its setters and checking
 * its getters and change notifications. Most tests register an observer that appends each
 * notification's argument to a list, so one assertion checks both which ChangeSource values were
 * told and their order. Temporary .sql files supply file SQL, and temporary .osl files receive the
 * load that readSQLLoad rebuilds.
 */
package com.lanronia.sqlfocus.sqlload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.sqlload.load.IEndCondition;
import com.lanronia.sqlfocus.sqlload.load.ISQLLoad;
import com.lanronia.sqlfocus.sqlload.load.ISQLLoad.ChangeSource;
import com.lanronia.sqlfocus.sqlload.load.ISleep;
import com.lanronia.sqlfocus.sqlload.load.SQLLoad;
import com.lanronia.sqlfocus.sqlload.persister.SQLLoadPersister;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The load model and its .osl persister.
 */
public class SQLLoadTest {

	@Test
	public void settersTellTheirChangeAtOnceAndOnlyWhenSomethingChanged() {
		SQLLoad load = new SQLLoad();
		List<Object> told = new ArrayList<Object>();
		// Collects the argument of every notification in the order it arrives.
		load.getObservable().addObserver((o, arg) -> told.add(arg));
		load.setDatasource("sales", "Sales", EnumServerType.ORACLE);
		load.setParallelCount(3);
		load.setEndCondition(IEndCondition.EndType.COUNT, 5);
		load.setSleep(ISleep.SleepType.RANDOM, new int[] { 10, 20 });
		load.setAdHocSQL("select 1 from dual");
		// Setting the same SQL or the same count again must tell nothing, so these two calls add
		// no entry.
		load.setAdHocSQL("select 1 from dual");
		load.setParallelCount(3);
		// A null type clears a set end condition or sleep; as that is a change, each call still
		// tells once.
		load.setEndCondition(null, 0);
		load.setSleep(null, null);
		// Nine setter calls give eight entries: the new ad hoc SQL tells AD_HOC_SQL and then
		// PARSED_STATEMENTS, and the two repeats tell nothing.
		assertEquals(Arrays.asList(ChangeSource.DATA_SOURCE, ChangeSource.PARALLEL_COUNT, ChangeSource.END_CONDITION,
				ChangeSource.SLEEP, ChangeSource.AD_HOC_SQL, ChangeSource.PARSED_STATEMENTS, ChangeSource.END_CONDITION,
				ChangeSource.SLEEP), told);
		assertNull(load.getEndCondition());
		assertNull(load.getSleep());
	}

	@Test
	public void statementsAreSplitAtSemicolonsOutsideQuotesAndComments() {
		SQLLoad load = new SQLLoad();
		load.setAdHocSQL("insert into t values ('a;b');\n -- only; a comment\n;; select \"x;\" from t /* ; */ ;\n-- end");
		assertEquals(Arrays.asList("insert into t values ('a;b')", "select \"x;\" from t /* ; */"),
				load.getStatements());
	}

	@Test
	public void statementsFollowTheActiveSource() throws Exception {
		File sql = File.createTempFile("load", ".sql");
		Files.writeString(sql.toPath(), "update t set a = 1; update t set a = 2");
		SQLLoad load = new SQLLoad();
		load.setAdHocSQL("select 1");
		// The file is set while the source stays ad hoc, so the statements still come from the ad
		// hoc SQL.
		load.setSQLFile(sql, true);
		assertEquals(Arrays.asList("select 1"), load.getStatements());
		List<Object> told = new ArrayList<Object>();
		load.getObservable().addObserver((o, arg) -> told.add(arg));
		load.setSQLSource(ISQLLoad.SQLSourceType.FILE);
		// Switching the source re-parses at once, so SQL_SOURCE is followed by PARSED_STATEMENTS;
		// the file's last statement counts even though no semicolon ends it.
		assertEquals(Arrays.asList(ChangeSource.SQL_SOURCE, ChangeSource.PARSED_STATEMENTS), told);
		assertEquals(Arrays.asList("update t set a = 1", "update t set a = 2"), load.getStatements());
	}

	@Test
	public void persisterWritesEverySettingAndReadsAnEqualLoad() throws Exception {
		File sql = File.createTempFile("load", ".sql");
		Files.writeString(sql.toPath(), "select 2");
		SQLLoad load = new SQLLoad();
		load.setDatasource("inventory", "Inventory", EnumServerType.SQLSERVER);
		load.setAdHocSQL("select 'é' from t;\nselect 1");
		load.setSQLFile(sql, true);
		load.setSQLSource(ISQLLoad.SQLSourceType.FILE);
		load.setParallelCount(7);
		load.setEndCondition(IEndCondition.EndType.TIMED, 90000);
		load.setSleep(ISleep.SleepType.RANDOM, new int[] { 100, 300 });
		List<Object> told = new ArrayList<Object>();
		// The observer is added only after the setup, so the list holds just what writing tells,
		// which must be PERSISTED alone.
		load.getObservable().addObserver((o, arg) -> told.add(arg));
		File osl = File.createTempFile("load", ".osl");
		SQLLoadPersister.writeSQLLoad(load, osl);
		assertEquals(Arrays.asList(ChangeSource.PERSISTED), told);

		ISQLLoad read = SQLLoadPersister.readSQLLoad(osl);
		assertEquals("inventory", read.getDatasourceId());
		assertEquals("Inventory", read.getDatasourceAlias());
		assertEquals(EnumServerType.SQLSERVER, read.getDataSourceType());
		// The ad hoc SQL, with its non-ASCII character, is kept even though the active source is
		// the file.
		assertEquals(load.getAdHocSQL(), read.getAdHocSQL());
		assertEquals(sql, read.getSQLFile());
		assertEquals("select 2", read.getFileSQL());
		assertEquals(ISQLLoad.SQLSourceType.FILE, read.getSQLSourceType());
		assertEquals(7, read.getParallelCount());
		assertEquals(IEndCondition.EndType.TIMED, read.getEndCondition().getType());
		assertEquals(90000, read.getEndCondition().getLimit());
		assertEquals(ISleep.SleepType.RANDOM, read.getSleep().getType());
		assertEquals(100, read.getSleep().getMinimumDelay());
		assertEquals(300, read.getSleep().getMaximumDelay());
		// With the FILE source the read load parses the file, so it gives one statement, not the
		// two ad hoc ones.
		assertEquals(Arrays.asList("select 2"), read.getStatements());

		// The clone gets its own observable, and changing the clone leaves the read load at 7.
		ISQLLoad copy = (ISQLLoad) read.clone();
		copy.setParallelCount(2);
		assertNotSame(read.getObservable(), copy.getObservable());
		assertEquals(7, read.getParallelCount());
	}

	@Test
	public void aFileThatIsNoLoadIsNotRead() throws Exception {
		File osl = File.createTempFile("corrupt", ".osl");
		Files.writeString(osl.toPath(), "<not a load/>");
		try {
			SQLLoadPersister.readSQLLoad(osl);
			fail();
		} catch (java.io.IOException expected) {
		}
		// A key=value text with a non-numeric value must fail with NumberFormatException rather
		// than IOException.
		Files.writeString(osl.toPath(), "sessions=many\nsql.source=AD_HOC\n");
		try {
			SQLLoadPersister.readSQLLoad(osl);
			fail();
		} catch (NumberFormatException expected) {
		}
	}
}

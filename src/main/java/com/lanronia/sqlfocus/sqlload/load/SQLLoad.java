/*
 * Holds a load's settings and tells observers of each change at once, on the calling thread. Every
 * setter compares the new value with the current one and fires nothing when they are equal; the
 * value-based equals of EndCondition and Sleep makes this possible for those two. The three SQL
 * setters go through changeSQL, which reparses the active source and fires PARSED_STATEMENTS after
 * the setter's own change when the statement list differs. clone shares the field values but gives
 * the copy an observable of its own.
 */
package com.lanronia.sqlfocus.sqlload.load;

import com.lanronia.dbconnection.EnumServerType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Observable;

/**
 * A SQL load. A setter that changes nothing tells nobody.
 */
public class SQLLoad implements ISQLLoad, Cloneable {

	private String datasourceId;
	private String datasourceAlias;
	private EnumServerType dataSourceType;
	private SQLSourceType sqlSourceType = SQLSourceType.AD_HOC;
	/**
	 * Never null, because setAdHocSQL stores "" for null.
	 */
	private String adHocSQL = ""; //$NON-NLS-1$
	private File sqlFile;
	private String fileSQL;
	private int parallelCount = 1;
	private IEndCondition endCondition;
	private ISleep sleep;
	/**
	 * Unmodifiable; replaced on every reparse and never edited in place.
	 */
	private List<String> statements = Collections.emptyList();
	/**
	 * Not final, because clone swaps in a fresh one.
	 */
	private LoadObservable observable = new LoadObservable();

	public EnumServerType getDataSourceType() {
		return dataSourceType;
	}

	public String getDatasourceId() {
		return datasourceId;
	}

	public String getDatasourceAlias() {
		return datasourceAlias;
	}

	public void setDatasource(String id, String alias, EnumServerType serverType) {
		if (!Objects.equals(id, datasourceId) || !Objects.equals(alias, datasourceAlias) || serverType != dataSourceType) {
			datasourceId = id;
			datasourceAlias = alias;
			dataSourceType = serverType;
			observable.fire(ChangeSource.DATA_SOURCE);
		}
	}

	public IEndCondition getEndCondition() {
		return endCondition;
	}

	public void setEndCondition(IEndCondition.EndType type, int limit) {
		// Equal type and limit compare equal, so setting the same end condition again fires
		// nothing.
		EndCondition newEndCondition = type == null ? null : new EndCondition(type, limit);
		if (!Objects.equals(newEndCondition, endCondition)) {
			endCondition = newEndCondition;
			observable.fire(ChangeSource.END_CONDITION);
		}
	}

	public ISleep getSleep() {
		return sleep;
	}

	public void setSleep(ISleep.SleepType type, int[] values) {
		Sleep newSleep = type == null ? null
				: new Sleep(type, values[0], type == ISleep.SleepType.RANDOM ? values[1] : values[0]);
		if (!Objects.equals(newSleep, sleep)) {
			sleep = newSleep;
			observable.fire(ChangeSource.SLEEP);
		}
	}

	public int getParallelCount() {
		return parallelCount;
	}

	public void setParallelCount(int parallelCount) {
		if (parallelCount != this.parallelCount) {
			this.parallelCount = parallelCount;
			observable.fire(ChangeSource.PARALLEL_COUNT);
		}
	}

	public File getSQLFile() {
		return sqlFile;
	}

	public void setSQLFile(File file, boolean readFile) {
		// Without readFile the old text stays, and an unreadable file yields ""; a changed text
		// alone fires, so re-reading an edited file under the same path counts as a change.
		String text = fileSQL;
		if (readFile) {
			try {
				text = new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
			} catch (IOException e) {
				text = ""; //$NON-NLS-1$
			}
		}
		if (!Objects.equals(file, sqlFile) || !Objects.equals(text, fileSQL)) {
			sqlFile = file;
			fileSQL = text == null ? "" : text; //$NON-NLS-1$
			changeSQL(ChangeSource.SQL_FILE);
		}
	}

	public String getFileSQL() {
		return fileSQL;
	}

	public String getAdHocSQL() {
		return adHocSQL;
	}

	public void setAdHocSQL(String sql) {
		String newSQL = sql == null ? "" : sql; //$NON-NLS-1$
		if (!newSQL.equals(adHocSQL)) {
			adHocSQL = newSQL;
			changeSQL(ChangeSource.AD_HOC_SQL);
		}
	}

	public SQLSourceType getSQLSourceType() {
		return sqlSourceType;
	}

	public void setSQLSource(SQLSourceType sourceType) {
		if (sourceType != sqlSourceType) {
			sqlSourceType = sourceType;
			changeSQL(ChangeSource.SQL_SOURCE);
		}
	}

	public List<String> getStatements() {
		return statements;
	}

	public void persisted() {
		observable.fire(ChangeSource.PERSISTED);
	}

	public Observable getObservable() {
		return observable;
	}

	@Override
	public Object clone() {
		try {
			// A shallow copy whose observer list starts empty, so its changes reach no one who
			// listens to the original.
			SQLLoad copy = (SQLLoad) super.clone();
			copy.observable = new LoadObservable();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Tells the SQL change, then parses the active source again and tells PARSED_STATEMENTS when
	 * its statements differ.
	 */
	private void changeSQL(ChangeSource changeSource) {
		// Always parses the active source, so editing the inactive one still fires its change but
		// leaves the statements equal and fires no PARSED_STATEMENTS.
		List<String> newStatements = parseStatements(sqlSourceType == SQLSourceType.FILE ? fileSQL : adHocSQL);
		boolean parsed = !newStatements.equals(statements);
		statements = newStatements;
		observable.fire(changeSource);
		if (parsed) {
			observable.fire(ChangeSource.PARSED_STATEMENTS);
		}
	}

	/**
	 * Splits SQL at the semicolons outside quotes and comments. A statement keeps its comments;
	 * one that holds nothing else is dropped.
	 */
	static List<String> parseStatements(String sql) {
		List<String> result = new ArrayList<String>();
		if (sql == null) {
			return result;
		}
		int start = 0;
		boolean hasCode = false;
		// Runs one step past the end and treats that position as ';', so "insert into t values
		// (1);\nselect 1" gives two statements, the last one without a semicolon.
		for (int i = 0; i <= sql.length(); i++) {
			char c = i < sql.length() ? sql.charAt(i) : ';';
			if (c == '\'' || c == '"') {
				// A quote skips to its match, so semicolons inside strings stay; 'it''s' reads as
				// two strings back to back, and an unclosed quote runs to the end.
				int end = sql.indexOf(c, i + 1);
				i = end < 0 ? sql.length() - 1 : end;
				hasCode = true;
			} else if (sql.startsWith("--", i)) { //$NON-NLS-1$
				// A line comment ends at the newline; it stays in the statement text but does not
				// count as code, so "-- note\n;" adds nothing.
				int end = sql.indexOf('\n', i);
				i = end < 0 ? sql.length() - 1 : end;
			} else if (sql.startsWith("/*", i)) { //$NON-NLS-1$
				int end = sql.indexOf("*/", i + 2); //$NON-NLS-1$
				i = end < 0 ? sql.length() - 1 : end + 1;
			} else if (c == ';') {
				if (hasCode) {
					result.add(sql.substring(start, Math.min(i, sql.length())).trim());
				}
				start = i + 1;
				hasCode = false;
			} else if (!Character.isWhitespace(c)) {
				hasCode = true;
			}
		}
		return Collections.unmodifiableList(result);
	}

	/**
	 * Tells every change at once.
	 */
	private static class LoadObservable extends Observable {

		void fire(ChangeSource changeSource) {
			// Observable notifies no one unless setChanged is called first.
			setChanged();
			notifyObservers(changeSource);
		}
	}

	private static final class EndCondition implements IEndCondition {

		private final EndType type;
		private final int limit;

		EndCondition(EndType type, int limit) {
			this.type = type;
			this.limit = limit;
		}

		public EndType getType() {
			return type;
		}

		public int getLimit() {
			return limit;
		}

		@Override
		public boolean equals(Object obj) {
			// Value equality lets setEndCondition skip a setting that has not changed.
			return obj instanceof EndCondition && ((EndCondition) obj).type == type && ((EndCondition) obj).limit == limit;
		}

		@Override
		public int hashCode() {
			return Objects.hash(type, limit);
		}
	}

	private static final class Sleep implements ISleep {

		private final SleepType type;
		private final int minimum;
		private final int maximum;

		Sleep(SleepType type, int minimum, int maximum) {
			this.type = type;
			this.minimum = minimum;
			this.maximum = maximum;
		}

		public SleepType getType() {
			return type;
		}

		public int getFixedDelay() {
			// A FIXED sleep keeps its delay in minimum.
			return minimum;
		}

		public int getMinimumDelay() {
			return minimum;
		}

		public int getMaximumDelay() {
			return maximum;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Sleep && ((Sleep) obj).type == type && ((Sleep) obj).minimum == minimum
					&& ((Sleep) obj).maximum == maximum;
		}

		@Override
		public int hashCode() {
			return Objects.hash(type, minimum, maximum);
		}
	}
}

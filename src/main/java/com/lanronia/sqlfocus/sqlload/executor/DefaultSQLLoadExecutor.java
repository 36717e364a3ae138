/*
 * Runs one load as a group of session threads that share one set of run counters guarded by the
 * lock. start opens every connection first, then resets the counters under the lock, sets STARTED
 * and launches one daemon thread per connection running runSession. Each session loops through
 * isEnded, awaitRunning before every statement, execute and sleep. pause moves to PAUSING, and the
 * last session to block in awaitRunning turns it PAUSED; the last session to exit sets STOPPED.
 * Every state change and error notice is queued to one notifier thread, so monitors hear them in
 * queue order and never on a thread that holds the lock.
 */
package com.lanronia.sqlfocus.sqlload.executor;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqlfocus.sqlload.load.IEndCondition;
import com.lanronia.sqlfocus.sqlload.load.ISQLLoad;
import com.lanronia.sqlfocus.sqlload.load.ISleep;
import com.lanronia.sqlfocus.sqlload.log.ISQLLoadLogger;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs a load's statements in as many sessions as the load has, each on its own JDBC connection to
 * the load's datasource. One execution is one run of the statement list by one session; a session
 * sleeps between its executions as the load's sleep says, until the end condition or a stop.
 * Monitors are told on a thread of their own, in the order the changes happen.
 */
public class DefaultSQLLoadExecutor implements ISQLLoadExecutor {

	/**
	 * Static, so ids are unique across every executor in the JVM; each statement run takes the
	 * next one, starting at 1.
	 */
	private static final AtomicLong EXECUTION_IDS = new AtomicLong();

	private final ISQLLoad load;
	private final Set<ISQLLoadLogger> loggers = new CopyOnWriteArraySet<ISQLLoadLogger>();
	private final List<IExecutionMonitor> monitors = new CopyOnWriteArrayList<IExecutionMonitor>();
	/**
	 * At most one thread with an unbounded queue, so notifications run one after another in the
	 * order they were queued; with no core threads, the thread ends after a second idle.
	 */
	private final ThreadPoolExecutor notifier = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	/**
	 * Guards the run's fields below
	 */
	private final Object lock = new Object();
	/**
	 * Volatile so getState can read it without the lock; every write happens under the lock.
	 */
	private volatile ExecutionState state = ExecutionState.STOPPED;
	private boolean stopRequested;
	private int runningSessions;
	/**
	 * Sessions blocked in awaitRunning; when this equals runningSessions, the pause is complete.
	 */
	private int waitingSessions;
	private int sessions;
	private IEndCondition endCondition;
	private ISleep sleep;
	/**
	 * Passes completed by all sessions together, read by getProgress.
	 */
	private long executions;
	private long startTime;
	/**
	 * Nanoseconds spent in finished pauses; pauseStart holds the nanoTime a pause began and is 0
	 * when none is open, which elapsedMillis relies on.
	 */
	private long pausedTime;
	private long pauseStart;

	public DefaultSQLLoadExecutor(ISQLLoad load) {
		this.load = load;
	}

	public ISQLLoad getLoad() {
		return load;
	}

	public ExecutionState getState() {
		return state;
	}

	/**
	 * Synchronized on the executor so two calls cannot both pass the STOPPED check; on failure no
	 * thread starts and the state never leaves STOPPED.
	 */
	public synchronized void start() {
		if (state != ExecutionState.STOPPED) {
			return;
		}
		// Copied so that edits to the load during the run do not change what the sessions execute.
		final List<String> statements = new ArrayList<String>(load.getStatements());
		final ServerIdentifier serverIdentifier = getServerIdentifier();
		final List<Connection> connections = new ArrayList<Connection>();
		try {
			if (serverIdentifier == null) {
				throw new SQLException("The datasource of the load is not defined: " + load.getDatasourceAlias()); //$NON-NLS-1$
			}
			if (statements.isEmpty()) {
				throw new SQLException("The load has no statements to run"); //$NON-NLS-1$
			}
			// Every connection is opened before any session starts; if the third of four fails,
			// the catch closes the two already open.
			for (int i = 0; i < load.getParallelCount(); i++) {
				connections.add(serverIdentifier.openConnection());
			}
		} catch (SQLException e) {
			for (Connection connection : connections) {
				close(connection);
			}
			notify(null, new ErrorStatus(e.getMessage()));
			notify(ExecutionState.STOPPED, null);
			return;
		}
		synchronized (lock) {
			stopRequested = false;
			runningSessions = connections.size();
			waitingSessions = 0;
			sessions = connections.size();
			endCondition = load.getEndCondition();
			sleep = load.getSleep();
			executions = 0;
			startTime = System.nanoTime();
			pausedTime = 0;
			pauseStart = 0;
			state = ExecutionState.STARTED;
			// Queued before any thread starts, so STARTED comes before every notice of this run.
			notify(ExecutionState.STARTED, null);
		}
		for (int i = 0; i < connections.size(); i++) {
			final Connection connection = connections.get(i);
			Thread session = new Thread(new Runnable() {
				public void run() {
					runSession(connection, statements, serverIdentifier);
				}
			}, "SQL load session " + (i + 1) + " on " + load.getDatasourceAlias()); //$NON-NLS-1$ //$NON-NLS-2$
			session.setDaemon(true);
			session.start();
		}
	}

	/**
	 * Only sets the flag and wakes sessions blocked in awaitRunning or sleep; a statement already
	 * running finishes first, and STOPPED comes from the last session to exit.
	 */
	public void stop() {
		synchronized (lock) {
			if (state != ExecutionState.STOPPED) {
				stopRequested = true;
				lock.notifyAll();
			}
		}
	}

	public void pause() {
		synchronized (lock) {
			if (state == ExecutionState.STARTED) {
				state = ExecutionState.PAUSING;
				pauseStart = System.nanoTime();
				notify(ExecutionState.PAUSING, null);
				// Wakes sessions in sleep, whose wait requires STARTED, so they reach awaitRunning
				// without waiting out their delay.
				lock.notifyAll();
			}
		}
	}

	public void resume() {
		synchronized (lock) {
			if (state == ExecutionState.PAUSING || state == ExecutionState.PAUSED) {
				// Keeps the pause out of running time: paused at 2 s and resumed at 5 s adds 3 s,
				// so TIMED limits and progress skip it.
				pausedTime += System.nanoTime() - pauseStart;
				pauseStart = 0;
				state = ExecutionState.STARTED;
				notify(ExecutionState.STARTED, null);
				lock.notifyAll();
			}
		}
	}

	public int getProgress() {
		synchronized (lock) {
			if (endCondition == null) {
				return -1;
			}
			// COUNT: 3 sessions, limit 4 and 6 passes give 6 * 100 / 12 = 50; TIMED: 250 ms of 500
			// gives 50. The max keeps a zero limit from dividing by zero, and the result is capped
			// at 100. The fields keep their values after a run, so a finished COUNT run still
			// reads 100.
			long limit = Math.max(1, endCondition.getLimit());
			long progress = endCondition.getType() == IEndCondition.EndType.COUNT
					? executions * 100 / (sessions * limit)
					: elapsedMillis() * 100 / limit;
			return (int) Math.min(100, progress);
		}
	}

	public void addLogger(ISQLLoadLogger logger) {
		loggers.add(logger);
	}

	public void addExecutionMonitor(IExecutionMonitor monitor) {
		monitors.add(monitor);
	}

	public void removeExecutionMonitor(IExecutionMonitor monitor) {
		monitors.remove(monitor);
	}

	private ServerIdentifier getServerIdentifier() {
		// Null when there is no content provider, no datasource, or data that is not a
		// ServerIdentifier; start then fails with a message naming the alias.
		IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(load.getDatasourceId());
		IETDatasource datasource = contentProvider != null ? contentProvider.getDatasource() : null;
		return datasource != null && datasource.getData() instanceof ServerIdentifier
				? (ServerIdentifier) datasource.getData() : null;
	}

	/**
	 * One session: executions of the statements with the sleep between them, until the end
	 * condition or a stop. A statement whose connection is lost ends the session.
	 */
	private void runSession(Connection connection, List<String> statements, ServerIdentifier serverIdentifier) {
		// One Statement serves every execution of this session and is closed on exit; the finally
		// closes the connection.
		try (Statement statement = connection.createStatement()) {
			int done = 0;
			// done counts only this session's passes, so a COUNT limit applies to each session
			// rather than to the total.
			while (!isEnded(done)) {
				for (String sql : statements) {
					// Checked before every statement, so a pause takes hold in the middle of a
					// pass.
					if (!awaitRunning()) {
						return;
					}
					// A failed statement ends the session only when its connection is closed;
					// otherwise the pass goes on with the next statement and still counts.
					if (!execute(statement, sql, serverIdentifier) && connection.isClosed()) {
						return;
					}
				}
				done++;
				synchronized (lock) {
					executions++;
				}
				// No sleep after the last pass, so the session ends without a final delay.
				if (!isEnded(done)) {
					sleep();
				}
			}
		} catch (SQLException e) {
			notify(null, new ErrorStatus(e.getMessage()));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			close(connection);
			synchronized (lock) {
				runningSessions--;
				// If other sessions remain and all of them wait, this exit completes a pending
				// pause.
				if (runningSessions == 0) {
					state = ExecutionState.STOPPED;
					notify(ExecutionState.STOPPED, null);
				} else {
					pausedIfAllWait();
				}
			}
		}
	}

	private boolean isEnded(int done) {
		synchronized (lock) {
			// A stop always ends the session; with no end condition, only a stop does.
			if (stopRequested || endCondition == null) {
				return stopRequested;
			}
			return endCondition.getType() == IEndCondition.EndType.COUNT ? done >= endCondition.getLimit()
					: elapsedMillis() >= endCondition.getLimit();
		}
	}

	/**
	 * Waits while the load pauses; the last session to wait makes it PAUSED.
	 * 
	 * @return false when the load is to stop
	 */
	private boolean awaitRunning() throws InterruptedException {
		synchronized (lock) {
			if (state == ExecutionState.PAUSING || state == ExecutionState.PAUSED) {
				// Counted while blocked; the finally undoes the count even if the wait is
				// interrupted.
				waitingSessions++;
				try {
					pausedIfAllWait();
					// Rechecked after each wake, because wait can return without a notify.
					while ((state == ExecutionState.PAUSING || state == ExecutionState.PAUSED) && !stopRequested) {
						lock.wait();
					}
				} finally {
					waitingSessions--;
				}
			}
			// A stop during a pause ends the session without running another statement.
			return !stopRequested;
		}
	}

	/**
	 * Called with the lock held.
	 */
	private void pausedIfAllWait() {
		// With 3 sessions running and 2 waiting, the state stays PAUSING until the third waits or
		// a session exits.
		if (state == ExecutionState.PAUSING && waitingSessions == runningSessions) {
			state = ExecutionState.PAUSED;
			notify(ExecutionState.PAUSED, null);
		}
	}

	/**
	 * Sleeps as the load says, no longer than its running time; a pause or a stop wakes it.
	 */
	private void sleep() throws InterruptedException {
		if (sleep == null) {
			return;
		}
		// RANDOM draws uniformly from minimum to maximum inclusive, since nextInt excludes its
		// upper bound: 100 and 200 give 100 to 200.
		long millis = sleep.getType() == ISleep.SleepType.FIXED ? sleep.getFixedDelay()
				: ThreadLocalRandom.current().nextInt(sleep.getMinimumDelay(), sleep.getMaximumDelay() + 1);
		synchronized (lock) {
			if (endCondition != null && endCondition.getType() == IEndCondition.EndType.TIMED) {
				// Capped at the time left: a limit of 500, 450 elapsed and a delay of 100 wait
				// only 50 ms; a negative result waits not at all.
				millis = Math.min(millis, endCondition.getLimit() - elapsedMillis());
			}
			long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
			long remaining;
			// Waiting on the lock releases it, so stop, pause and resume can wake the sleep;
			// remaining is recomputed after each wake.
			while (state == ExecutionState.STARTED && !stopRequested && (remaining = end - System.nanoTime()) > 0) {
				TimeUnit.NANOSECONDS.timedWait(lock, remaining);
			}
		}
	}

	/**
	 * Runs one statement as written, reading all its results, and tells the loggers.
	 * 
	 * @return false when it failed
	 */
	private boolean execute(Statement statement, String sql, ServerIdentifier serverIdentifier) {
		// Taken before the loggers hear the start, so the start, end and error callbacks share it.
		long execId = EXECUTION_IDS.incrementAndGet();
		for (ISQLLoadLogger logger : loggers) {
			logger.logExecutionStart(execId, sql, serverIdentifier);
		}
		long start = System.nanoTime();
		try {
			boolean results = statement.execute(sql);
			// Walks every result in JDBC order and stops when there is no result set and the
			// update count is -1; reading every row makes the logged time include fetching.
			while (results || statement.getUpdateCount() != -1) {
				if (results) {
					try (ResultSet resultSet = statement.getResultSet()) {
						while (resultSet.next()) {
							// fetch every row, as a client would
						}
					}
				}
				results = statement.getMoreResults();
			}
			long end = System.nanoTime();
			for (ISQLLoadLogger logger : loggers) {
				logger.logExecutionEnd(execId, start, end);
			}
			return true;
		} catch (SQLException e) {
			for (ISQLLoadLogger logger : loggers) {
				logger.logExecutionError(execId, e);
			}
			// Loggers get the exception with its id, and monitors get a notice with its message;
			// runSession decides whether the session goes on.
			notify(null, new ErrorStatus(e.getMessage()));
			return false;
		}
	}

	/**
	 * Called with the lock held: the running time in ms, pauses left out.
	 */
	private long elapsedMillis() {
		long now = System.nanoTime();
		// Example: started at 0, with 1 s of earlier pauses and a pause open for 200 ms; at 5 s
		// this gives 3800 ms.
		return TimeUnit.NANOSECONDS.toMillis(now - startTime - pausedTime - (pauseStart != 0 ? now - pauseStart : 0));
	}

	private void notify(final ExecutionState newState, final IStatus status) {
		// Only queues the task, so callers holding the lock never run monitor code; the
		// copy-on-write list lets monitors be added or removed meanwhile.
		notifier.execute(new Runnable() {
			public void run() {
				for (IExecutionMonitor monitor : monitors) {
					monitor.executorStateChanged(newState, status);
				}
			}
		});
	}

	private static void close(Connection connection) {
		try {
			connection.close();
		} catch (SQLException e) {
			// closed anyway
		}
	}

	/**
	 * An error of a statement or a connection.
	 */
	private static final class ErrorStatus implements IStatus {

		private final String message;

		ErrorStatus(String message) {
			this.message = message;
		}

		public Type getType() {
			return Type.ERROR;
		}

		public String getMessage() {
			return message;
		}
	}
}

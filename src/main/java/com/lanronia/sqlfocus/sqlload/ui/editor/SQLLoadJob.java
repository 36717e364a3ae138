/*
 * Runs an SQL load executor as a background job: it starts or resumes the executor, then polls its
 * state every 250 ms until it stops, pauses or the user cancels. Starting happens on the UI thread
 * inside a modal progress dialog, and any exception from it is handed back to the job thread to
 * become an error status. On cancel the executor is told to stop, and a second job waits for
 * STOPPED if that has not happened yet.
 */
package com.lanronia.sqlfocus.sqlload.ui.editor;

import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.ui.SQLLoadUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public final class SQLLoadJob extends Job {

    private ISQLLoadExecutor executor;

    /**
     * The job's name, which the progress view shows, is the datasource alias of the executor's
     * load.
     */
    private SQLLoadJob(ISQLLoadExecutor executor) {
        super(executor.getLoad().getDatasourceAlias());
        this.executor = executor;
    }

    /**
     * Creates the job and schedules it in one step, so the returned job is already queued.
     */
    public static Job launch(ISQLLoadExecutor executor) {
        Job job = new SQLLoadJob(executor);
        job.schedule();
        return job;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected IStatus run(IProgressMonitor monitor) {
        // With an end condition, the executor's progress is read as a value out of 100. Without
        // one, the total is unknown and no progress is ever reported.
        monitor.beginTask(Messages.SQLLoadJob_0, executor.getLoad().getEndCondition() == null
                ? IProgressMonitor.UNKNOWN
                : 100);
        int progress = 0;
        // The anonymous runnable can only capture final locals, so this one-element array is how
        // it hands back an exception from starting.
        final Exception[] startFailure = new Exception[1];
        if (executor.getState().equals(ISQLLoadExecutor.ExecutionState.STOPPED)) {
            // start
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    try {
                        ProgressMonitorDialog dialog = new ProgressMonitorDialog(
                                Display.getDefault().getActiveShell()
                        );
                        // The dialog forks the start onto another thread and offers no cancel
                        // button. syncExec blocks this job until the start returns or throws.
                        dialog.run(true, false, new IRunnableWithProgress() {
                            public void run(IProgressMonitor monitor) throws InvocationTargetException,
                                    InterruptedException {
                                monitor.beginTask(Messages.SQLLoadJob_1, IProgressMonitor.UNKNOWN);
                                executor.start();
                                monitor.done();
                            }
                        });
                    } catch (Exception e) {
                        startFailure[0] = e;
                    }
                }
            });
        }
        else if (executor.getState().equals(ISQLLoadExecutor.ExecutionState.PAUSED)) {
            // resume
            executor.resume();
        }
        else {
            // it should be one of the previous states
            return Status.CANCEL_STATUS;
        }
        // Any other state ends the polling. If the start failed and the executor is still STOPPED,
        // the loop ends at once.
        while (!monitor.isCanceled()
                && !executor.getState().equals(ISQLLoadExecutor.ExecutionState.STOPPED)
                && !executor.getState().equals(ISQLLoadExecutor.ExecutionState.PAUSED)) {
            // sleep for 250ms
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
            if (executor.getLoad().getEndCondition() != null) {
                if (executor.getProgress() != -1) {
                    int progressUnit = executor.getProgress();

                    // Only increases are reported, as deltas. Starting from 0, readings of 30, 30
                    // and 45 call worked(30), then nothing, then worked(15). A reading of -1 is
                    // skipped.
                    if (progressUnit > progress) {
                        monitor.worked(progressUnit - progress);
                        progress = progressUnit;
                    }
                }
            }
        }
        if (monitor.isCanceled()) {
            executor.stop();
            if (executor.getState() != ISQLLoadExecutor.ExecutionState.STOPPED) {
                // The follow-up job has the same name as this job. It returns CANCEL_STATUS once
                // the executor reports STOPPED.
                Job stopJob = new Job(getName()) {
                    protected IStatus run(IProgressMonitor monitor) {
                        monitor.beginTask(Messages.SQLLoadJob_2, IProgressMonitor.UNKNOWN);
                        monitor.setCanceled(true);
                        while (executor.getState() != ISQLLoadExecutor.ExecutionState.STOPPED) {
                            // sleep for 250ms
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                            }
                        }
                        monitor.done();
                        return Status.CANCEL_STATUS;
                    };
                };
                stopJob.schedule();
            }
        }
        monitor.done();
        // A load that paused or stopped on its own ends with OK_STATUS, one whose start threw with
        // an error, which the platform shows.
        if (startFailure[0] != null) {
            return new Status(IStatus.ERROR, SQLLoadUIPlugin.PLUGIN_ID, Messages.SQLLoadJob_3, startFailure[0]);
        }
        return (monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS);
    }

}

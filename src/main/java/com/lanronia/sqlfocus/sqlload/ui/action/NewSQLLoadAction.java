/*
 * Builds a fresh SQL load with default settings and opens it in the SQL load form editor. It runs
 * either as a workbench window action delegate or as a plain JFace action. The datasource comes
 * from the current content provider and is attached only when its server type is among the
 * platforms the load plugin supports; otherwise the load starts without one. The editor receives
 * the load wrapped in a default executor through its editor input.
 */
package com.lanronia.sqlfocus.sqlload.ui.action;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.sqlload.SQLLoadPlugin;
import com.lanronia.sqlfocus.sqlload.executor.DefaultSQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.load.IEndCondition;
import com.lanronia.sqlfocus.sqlload.load.ISleep;
import com.lanronia.sqlfocus.sqlload.load.SQLLoad;
import com.lanronia.sqlfocus.sqlload.ui.SQLLoadUIPlugin;
import com.lanronia.sqlfocus.sqlload.ui.editor.input.SQLLoadEditorInput;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;

import org.apache.commons.logging.Log;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

/**
 * Creates a new SQL load and opens it in the SQL load editor
 * 
 * @see org.eclipse.jface.action.Action
 * @see	org.eclipse.ui.IWorkbenchWindowActionDelegate
 */
public class NewSQLLoadAction extends Action implements
		IWorkbenchWindowActionDelegate {

	/**
	 * Read when the class is initialized, using the UI plugin's shared instance at that moment.
	 */
	private static Log log = ETLogFactory.getLog(SQLLoadUIPlugin.getDefault(),
			NewSQLLoadAction.class);

	public NewSQLLoadAction() {
		super();
		super.setText(Messages.NewSQLLoadAction_0);
		super.setDescription(Messages.NewSQLLoadAction_1);
		super.setToolTipText(Messages.NewSQLLoadAction_0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
		// No implementation needed
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow
	 * )
	 */
	public void init(IWorkbenchWindow window) {
		// No implementation needed
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
	 * .IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// No implementation needed
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// The delegate entry point ignores the proxy action and runs the same logic as the plain
		// Action.
		run();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		SQLLoad load = new SQLLoad();

		IETContentProvider contentProvider = ETConfigurationManager
				.getCurrentContentProvider();

		IETDatasource dataSource;

		if (contentProvider != null)
			dataSource = contentProvider.getDatasource();
		else
			dataSource = null;

		// A null provider, a null datasource or an unsupported server type leaves the load without
		// a datasource. The server type is converted to the connection-level enum through its
		// numeric value.
		if (dataSource != null
				&& SQLLoadPlugin.getDefault().getSupportedPlatforms()
						.contains(dataSource.getServerType()))
			load.setDatasource(dataSource.getUniqueIdentifier(), dataSource
					.getAlias(), EnumServerType.get(dataSource.getServerType()
					.getValue()));

		// Default to 10 minutes of execution
		load.setEndCondition(IEndCondition.EndType.TIMED, 600000);

		// Together with the 600000 ms timed end and the fixed 250 ms sleep, these are the same
		// defaults SQLLoadAction applies.
		load.setParallelCount(15);

		// Use a fixed sleep of 250 ms
		load.setSleep(ISleep.SleepType.FIXED, new int[] { 250 });

		ISQLLoadExecutor sqlLoadExecutor = new DefaultSQLLoadExecutor(load);

		// Only PartInitException is caught here, and it is written to the class log. The load and
		// executor are then dropped, since nothing else holds them.
		try {
			SQLLoadUIPlugin
					.getDefault()
					.getWorkbench()
					.getActiveWorkbenchWindow()
					.getActivePage()
					.openEditor(
							new SQLLoadEditorInput(sqlLoadExecutor),
							"com.lanronia.sqlfocus.sqlload.ui.editor.SQLLoadFormEditor"); //$NON-NLS-1$
		} catch (PartInitException e) {
			log.error(e.getLocalizedMessage(), e);
		}
	}
}

/*
 * Opens a SQL load editor seeded with SQL from the active editor: the selected text if there is
 * any, otherwise the whole document, together with the datasource of that editor's content
 * provider. The workbench hands the target editor in through setActiveEditor or setActivePart. run
 * schedules a job whose only work is to post the real steps to the UI thread with asyncExec,
 * because they touch editors and selections. The job therefore returns OK status at once, before
 * the editor opens. Once the editor opens, its active form page is notified of the ad hoc SQL
 * change if it is an Observer.
 */
package com.lanronia.sqlfocus.sqlload.ui.action;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.sqlload.executor.DefaultSQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.load.IEndCondition;
import com.lanronia.sqlfocus.sqlload.load.ISQLLoad;
import com.lanronia.sqlfocus.sqlload.load.ISleep;
import com.lanronia.sqlfocus.sqlload.load.SQLLoad;
import com.lanronia.sqlfocus.sqlload.ui.SQLLoadUIPlugin;
import com.lanronia.sqlfocus.sqlload.ui.editor.input.SQLLoadEditorInput;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Opens a SQL load editor for the SQL of the active editor (its selection, or the whole document)
 */
public class SQLLoadAction extends Action implements IEditorActionDelegate,
		IObjectActionDelegate {

	/**
	 * Editor the SQL is read from. It is set by the workbench callbacks and, if still null when
	 * the runnable executes, filled in from the active editor on the UI thread.
	 */
	private IEditorPart part;

	public SQLLoadAction() {
		super(Messages.SQLLoadAction_0);
	}

	 /**
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction,
	 *      org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		part = targetEditor;
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		Job job = new SQLLoadJob();
		// Neither a user job nor a system job, so it appears in progress views without a modal
		// progress dialog.
		job.setUser(false);
		job.setSystem(false);
		job.schedule();
	}

	/**
	 * <p>Job that hands the actual work over to the UI thread.
	 */
	private class SQLLoadJob extends Job {

		public SQLLoadJob() {
			super(Messages.SQLLoadAction_0);
		}
		
		/**
		 * Runs the action logic and is called when the job is scheduled to run
		 */
		protected IStatus run(IProgressMonitor monitor) {

			// Progress length is unknown. The task is marked done as soon as the runnable is
			// queued, not when it finishes.
			monitor.beginTask(this.getName(), IProgressMonitor.UNKNOWN);
			
			Display.getDefault().asyncExec(
					new Runnable() {
						public void run() {
							
							try {
								// Falls back to the active editor when the workbench has not
								// supplied one.
								if ( part == null ) {
									part = ETWorkbenchUtil
											.getActiveWorkbenchWindow()
											.getActivePage()
											.getActiveEditor();
								}
								
								ITextEditor editor;
								
								// A multi-page SQL editor is unwrapped to its inner SQL editor for
								// the selection, while the document is still adapted from the
								// outer part. Any other part is cast directly; a non-text editor
								// throws ClassCastException, which the outer handler prints.
								if ( part instanceof IMultiPageSQLEditor ) {
									
									editor = (ITextEditor) ((IMultiPageSQLEditor)part).getSQLEditor();

								} else {

									editor = (ITextEditor)part;

								}
								
								IDocument sqlDocument = part.getAdapter(IDocument.class);
								
								// Defaults to the whole document, from offset 0 over the full
								// length.
								int offset = 0;
								int length = sqlDocument.getLength();
								
								ISelection selection = editor.getSelectionProvider().getSelection();
								ITextSelection textSelection = (selection instanceof ITextSelection)?(ITextSelection)selection:null;

								// Only a non-empty text selection of positive length narrows the
								// range. For example, selecting 20 characters at offset 100 reads
								// characters 100 through 119.
								if (textSelection != null && !textSelection.isEmpty())
									if (textSelection.getLength() > 0) {
										offset = textSelection.getOffset();
										length = textSelection.getLength();
									}

								String sqlText = null;
								
								try {

									// If the range is invalid, BadLocationException leaves sqlText
									// null.
									sqlText = sqlDocument.get(offset, length);
									
								} catch (BadLocationException e) {
									// Do nothing
								}
								
								Object o;
								
								// Prefers the SQL editor's own content provider and otherwise uses
								// the globally current one.
								if (editor instanceof ISQLEditor)
									o = ((ISQLEditor)editor).getContentProvider();
								else
									o = ETConfigurationManager.getCurrentContentProvider();
								
								IETDatasource datasource = (o != null)?((IETContentProvider)o).getDatasource():null;

								SQLLoad load = new SQLLoad();

								// Without a datasource the ad hoc SQL is not set either, so the
								// load carries only the defaults below.
								if (datasource != null) {
									
									load.setDatasource(datasource.getUniqueIdentifier(), 
											datasource.getAlias(), 
											EnumServerType.get(datasource.getServerType().getValue()));
									
									load.setAdHocSQL(sqlText);
									
								}
								
								// Default to 10 minutes of execution
								load.setEndCondition(IEndCondition.EndType.TIMED, 600000);
								
								// Same defaults as NewSQLLoadAction: a 600000 ms timed end, 15
								// parallel executions and a fixed 250 ms sleep.
								load.setParallelCount(15);
								
								// Use a fixed sleep of 250 ms
								load.setSleep(ISleep.SleepType.FIXED, new int[] { 250 });
								
								ISQLLoadExecutor sqlLoadExecutor = new DefaultSQLLoadExecutor(load);

								try {
									IEditorPart newEditor = SQLLoadUIPlugin.getDefault()
											.getWorkbench()
											.getActiveWorkbenchWindow().getActivePage()
											.openEditor(new SQLLoadEditorInput(sqlLoadExecutor),"com.lanronia.sqlfocus.sqlload.ui.editor.SQLLoadFormEditor");
									
									// Only an editor without unsaved changes is notified. Its
									// active page, if it is an Observer, receives update with a
									// null observable and the AD_HOC_SQL change source.
									if ( newEditor instanceof FormEditor && !((FormEditor) newEditor).isDirty() ) {
										
										IFormPage page = ((FormEditor)newEditor).getActivePageInstance();
										
										if ( page != null && page instanceof Observer ) {
											((Observer)page).update(null, ISQLLoad.ChangeSource.AD_HOC_SQL);
										}
									
									}
								} catch (PartInitException e) {
									e.printStackTrace();
								}

							} catch (Exception ex) {
								// Any other failure is printed rather than propagated, because
								// this runs on the UI thread after the job has already returned.
								ex.printStackTrace();
							}

						}

					});
			
			monitor.done();
			
			return Status.OK_STATUS;
			
		}
	}
	

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Do Nothing
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Non-editor parts such as views are ignored, so the previously stored editor is kept.
		if ( targetPart instanceof IEditorPart )
		part = (IEditorPart)targetPart;
	}
	
}

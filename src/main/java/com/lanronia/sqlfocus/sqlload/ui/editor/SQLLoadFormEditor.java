/*
 * Hosts an SQL load in a form editor with a single page and saves the load to a workspace .osl
 * file. init checks the license for the load's datasource type, and setInput takes the executor
 * from the input's adapter. addPages then shows a corrupted-file page, a limited-license page or
 * the editing page. Saving first makes sure a datasource is set, asking with a popup if needed,
 * then asks for a location when none is given. As a workspace listener, the editor follows moves
 * of its file and closes when the file is deleted.
 */
package com.lanronia.sqlfocus.sqlload.ui.editor;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.ui.forms.limitedlicense.LimitedLicenseFormPage;
import com.lanronia.dboptimizer.core.ui.selectdialog.ETDatasourceSelectPopupDialog;
import com.lanronia.dboptimizer.core.ui.selectdialog.IDatasourceSelectFilter;
import com.lanronia.dboptimizer.core.ui.selectdialog.IDatasourceSelectLocationProvider;
import com.lanronia.sqlfocus.sqlload.SQLLoadPlugin;
import com.lanronia.sqlfocus.sqlload.executor.DefaultSQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.load.ISQLLoad;
import com.lanronia.sqlfocus.sqlload.persister.SQLLoadPersister;
import com.lanronia.sqlfocus.sqlload.ui.SQLLoadUIPlugin;
import com.lanronia.sqlfocus.sqlload.ui.editor.input.MissingProjectFileEditorInput;
import com.lanronia.sqlfocus.sqlload.ui.editor.input.SQLLoadEditorInput;
import com.lanronia.sqlfocus.sqlload.ui.editor.input.SQLLoadExecutorsManager;
import com.lanronia.sqlfocus.sqlload.ui.wizards.SQLLoadSaveWizard;
import com.lanronia.talon.core.license.ETLicenseManager;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.epl.ui.dialogs.ETSaveAsDialog;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.part.FileEditorInput;

public class SQLLoadFormEditor extends FormEditor implements IResourceChangeListener {
	
	public static final String EDITOR_ID = "com.lanronia.sqlfocus.sqlload.ui.editor.SQLLoadFormEditor"; //$NON-NLS-1$

	/**
	 * Taken from the input's adapter in setInput; null when the input has none, which makes
	 * addPages show the corrupted-file page.
	 */
	private ISQLLoadExecutor sqlLoadExecutor;
	
	/**
	 * Set only when addPages creates the editing page; it stays null on the other two pages, and
	 * getContentProvider and the popup placement check for that.
	 */
	private SQLLoadFormPage page;
	
	/**
	 * True while a background thread stops a running load for a save-as; doSaveAs returns at once
	 * while it is set.
	 */
	private boolean isSavingAs;
	
	/**
	 * True if the editor is associated with a valid license
	 */
	private boolean licenseValid;

	public SQLLoadFormEditor() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * Removes the workspace listener, so a closed editor no longer receives events.
	 */
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		super.dispose();
	}

	protected void setInput(IEditorInput input) {
		super.setInput(input);
		setPartName(input.getName());
		final ISQLLoadExecutor newSqlLoadExecutor = input.getAdapter(ISQLLoadExecutor.class);
		// The page is told only when the executor changes; before addPages the page is null, and
		// addPages reads the field itself.
		if (newSqlLoadExecutor != sqlLoadExecutor) {
			sqlLoadExecutor = newSqlLoadExecutor;
			if (page != null) {
				page.setSQLLoadExecutor(sqlLoadExecutor);
			}
		}
	}
	
	protected void addPages() {		
		// No executor or no load gives the corrupted page, an unlicensed datasource type gives the
		// license page, and otherwise the editing page is shown.
		if (sqlLoadExecutor == null || sqlLoadExecutor.getLoad() == null) {
			try {
				addPage(new CorruptedLoadFormPage(this));
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		} else {
			if (!licenseValid) {
				try {
				    final String platformName = sqlLoadExecutor.getLoad().getDataSourceType().toString();
					addPage(new LimitedLicenseFormPage(this, 0, "executing load", platformName)); //$NON-NLS-1$
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			} else {
				try {
					page = new SQLLoadFormPage(this, sqlLoadExecutor);
					addPage(page);
				} catch (PartInitException e) {
					e.printStackTrace();
				}				
			}
		}
			
		// Hide the tabs
		((CTabFolder)getContainer()).setTabHeight(0);
	}
	
	@Override
	public void setActivePage(int pageIndex) {
		super.setActivePage(pageIndex);
		IEditorInput input = getEditorInput();
		// A file input whose IFile has no local location is replaced by a
		// MissingProjectFileEditorInput named after the file. This happens when the location
		// cannot be determined, such as when the file's project does not exist.
		if((input instanceof FileEditorInput))
		{
			IFile file = input.getAdapter(IFile.class);
			if(file.getLocation() == null)
				setInput(new MissingProjectFileEditorInput(file.getName()));
		}
	}
	
	public void doSave(IProgressMonitor monitor) {		
		final IFile file = getEditorInput().getAdapter(IFile.class);
		// A file-backed input saves to its own workspace path; otherwise the null location makes
		// the user choose one.
		final IPath saveLocation = file == null ? null : file.getFullPath();
		checkDatasourceAndSave(saveLocation, monitor);
	}

	public void doSaveAs() {
		if (isSavingAs) {
			return;
		}
		// A stopped load, or one whose executor has at most one user, is saved at once; a running
		// load shared with other editors is stopped first, after the user confirms.
		if (sqlLoadExecutor.getState() == ISQLLoadExecutor.ExecutionState.STOPPED ||
			SQLLoadExecutorsManager.INSTANCE.getExecutorUserCount(sqlLoadExecutor) <= 1) {
			checkDatasourceAndSave(null, null);
		} else {
			final boolean ok = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), Messages.SQLLoadFormEditor_0, Messages.SQLLoadFormEditor_1);
			if (ok) {
				isSavingAs = true;
				// Polling every 250 ms runs off the UI thread so the workbench keeps responding;
				// the save is then posted back with asyncExec because it opens dialogs.
				final Runnable runnable = new Runnable() {
					public void run() {
						sqlLoadExecutor.stop();
						// wait until stopped
						while (sqlLoadExecutor.getState() != ISQLLoadExecutor.ExecutionState.STOPPED) {
							try {
								Thread.sleep(250);
							} catch (final InterruptedException e) {
								e.printStackTrace();
							}
						}
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								checkDatasourceAndSave(null, null);
								isSavingAs = false;
							}
						});
					}
				};
				final Thread thread = new Thread(runnable);
				thread.start();								
			}
		}
	}
	
	public boolean isSaveAsAllowed() {
		if(sqlLoadExecutor != null)
			return true;
		return false;
	}
	
	/**
	 * Initialize the editor.
	 * @param site the editor site for this editor
	 * @param input the editor input
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		EnumServerType serverType = null;
		final ISQLLoadExecutor loadExecutor = input.getAdapter(ISQLLoadExecutor.class);
		if (loadExecutor != null && loadExecutor.getLoad() != null) {
			serverType = loadExecutor.getLoad().getDataSourceType();
		}
		// A missing executor, load or datasource type counts as licensed; the flag is set here
		// because addPages, which runs after init, reads it.
		licenseValid = serverType == null || ETLicenseManager.isPlatformLicensed(serverType);
		super.init(site, input);
	}	
	
	public void resourceChanged(IResourceChangeEvent event) {		
		final IResourceDeltaVisitor visitor = new IResourceDeltaVisitor() {
			public boolean visit(final IResourceDelta delta) {
				// A move shows up as a REMOVED delta on the old path with the MOVED_TO flag set.
				if (delta.getKind() == IResourceDelta.REMOVED) {	
					final IResource resource = delta.getResource();
					if (resource instanceof IFile){
						final IEditorInput editorInput = getEditorInput();
						if((editorInput instanceof FileEditorInput)){
							if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0){
								// Deferred to the UI thread because resource events can arrive on
								// other threads; updateFileEditorInput checks whether the moved
								// file is this editor's.
								Display.getDefault().asyncExec(new Runnable(){
									public void run() {
										updateFileEditorInput(delta, resource, editorInput);
									}
								});																
							} else{
								// The removed file is rebuilt as a handle from its project name
								// and project-relative path. The editor closes without saving only
								// when that full path equals its input's.
								final IProject project = ETTalonCore.getWorkspace().getRoot().getProject(resource.getProject().getName());
								final IFile file = project.getFile(resource.getProjectRelativePath());
								final IPath path = editorInput.getAdapter(IFile.class).getFullPath();
								if(file.getFullPath().equals(path)){
									close(false);
								}
							}
							return false;
						}
					}			
				}
				// Returning true lets the visitor reach file deltas nested under projects and
				// folders.
				return true;
			}
		};

		try {
			final IResourceDelta delta = event.getDelta();
			// Pre-close and pre-delete events carry no delta and are skipped.
			if (delta != null)
				delta.accept(visitor);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches on-disk locations. The moved-to path is a workspace path, so the new file is found
	 * there and keyed by its location, wherever its project is stored. The manager is re-keyed so
	 * the executor follows the file.
	 */
	private void updateFileEditorInput(IResourceDelta delta, IResource resource, IEditorInput editorInput){
		// Does nothing when there is no executor or load to move.
		if(sqlLoadExecutor != null && sqlLoadExecutor.getLoad() != null){
			final IFile oldFile = editorInput.getAdapter(IFile.class);
			final IPath path = oldFile.getLocation();
			if(resource.getLocation().equals(path)){
				final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				final IFile newFile = root.getFile(delta.getMovedToPath());
				final IPath newPath = newFile.getRawLocation();
				SQLLoadExecutorsManager.INSTANCE.updateFile(oldFile.getRawLocation().toFile(), newPath.toFile());					
				// setInput renames the part and takes the new input's executor adapter, passing it
				// to the page if it differs.
				setInput(new FileEditorInput(newFile));
			}
		}
	}
		
	/**
	 * Returns a workspace path whose first segment is the project, or null on cancel. A save
	 * wizard is used when no project is open, and a save-as dialog otherwise.
	 */
	private IPath getSaveLocationsRelativeToProject() {
		final IWorkbenchWindow window = ETWorkbenchUtil.getActiveWorkbenchWindow();
		IPath saveLocationRelativeToProject = null;
		final boolean noProjects = ETTalonCore.getOpenedProjects(ETTalonCore.getWorkspace().getRoot()).length == 0;
		if (noProjects) {
			final SQLLoadSaveWizard wizard = new SQLLoadSaveWizard(getPartName(), sqlLoadExecutor.getLoad().getDataSourceType());
			wizard.init(window.getWorkbench(), StructuredSelection.EMPTY);
			final WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
			dialog.create();
			if (dialog.open() != Dialog.CANCEL) {
				saveLocationRelativeToProject = wizard.getProject().getFullPath().append(wizard.getFile().getName());
			}
		} else {
			final ETSaveAsDialog dialog = new ETSaveAsDialog(window.getShell(), SQLLoadUIPlugin.getPluginImageDescriptor(SQLLoadUIPlugin.PluginImage.SQL_LOAD_WIZ));
			final IFile file = getEditorInput().getAdapter(IFile.class);
			if (file != null) {
				dialog.setOriginalFile(file);
			} else {
				// The part name seeds the dialog, with .osl added when missing: Load1 becomes
				// Load1.osl.
				String configurationName = getPartName();
				if(!configurationName.endsWith(".osl")) //$NON-NLS-1$
					configurationName += ".osl"; //$NON-NLS-1$						
				dialog.setOriginalName(configurationName);
			}
			dialog.create();
			if (dialog.open() != Dialog.CANCEL ) {
				saveLocationRelativeToProject = dialog.getResult();
				// The extension is appended, not replaced: /P/q.txt becomes /P/q.txt.osl and /P/q
				// becomes /P/q.osl.
				if (!"osl".equals(saveLocationRelativeToProject.getFileExtension())) { //$NON-NLS-1$
					saveLocationRelativeToProject = saveLocationRelativeToProject.addFileExtension("osl"); //$NON-NLS-1$
				}
			}
		}

		return saveLocationRelativeToProject;
	}

	/**
	 * Makes sure the load has a datasource before saving. Without a content provider, a popup
	 * lists datasources of supported platforms and the save runs in its dispose listener. The
	 * event loop is spun until the popup's shell is gone, so the method returns only after that. A
	 * null location makes the user choose one.
	 */
	private void checkDatasourceAndSave(final IPath relativeSaveLocation, final IProgressMonitor monitor) {		
		// show configuration dialog
		if (getContentProvider() == null) {
			final ETDatasourceSelectPopupDialog dialog = new ETDatasourceSelectPopupDialog(getEditorSite().getShell());
			// Without the editing page (the license page) the popup goes to its default place.
			if (page != null) dialog.setLocationProvider(new IDatasourceSelectLocationProvider() {
				public Point getLocation(Point initialSize) {
					// Places the popup just below the third control of the form heading, so the
					// editing page's heading must have at least three children.
					final Control hyperlink = page.getManagedForm().getForm().getForm().getHead().getChildren()[2];
					return hyperlink.toDisplay(0, hyperlink.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
				}
			});
			dialog.setDatasourceFilter(new IDatasourceSelectFilter() {
			    public boolean select(IETDatasource datasource) {
                    return SQLLoadPlugin.getDefault().getSupportedPlatforms().contains(datasource.getServerType());
                }
			});
			dialog.create();
			dialog.addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e) {
					dialog.getShell().dispose();
					final String dataSourceId = dialog.getSelection();
					final IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(dataSourceId);
					final IETDatasource dataSource = contentProvider != null ? contentProvider.getDatasource() : null;
					// When the selection resolves to no datasource, as on closing without a
					// choice, nothing is saved.
					if (dataSource != null) {
						sqlLoadExecutor.getLoad().setDatasource(dataSource.getUniqueIdentifier(), dataSource.getAlias(), 
							EnumServerType.get(dataSource.getServerType().getValue()));						
						performSave(relativeSaveLocation != null ? relativeSaveLocation : getSaveLocationsRelativeToProject());	
						// If the editor still needs saving after a doSave, the monitor is
						// cancelled so the caller treats the save as cancelled.
						if (monitor != null && isSaveOnCloseNeeded()) {
							monitor.setCanceled(true);						
						}						
					}
				}
			});
			dialog.open();
			dialog.setFocus();		
			final Display display = Display.getCurrent();
			while ((dialog.getShell() != null && !dialog.getShell().isDisposed())) {
				try {
					if (!display.readAndDispatch())
						display.sleep();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			display.update();
		} else {
			performSave(relativeSaveLocation != null ? relativeSaveLocation : getSaveLocationsRelativeToProject());	
			if (monitor != null && isSaveOnCloseNeeded()) {
				monitor.setCanceled(true);						
			}			
		}
	}
	
	/**
	 * The editing page's content provider; without that page, the one of the load's datasource.
	 */
	private IETContentProvider getContentProvider() {
		return page != null ? page.getContentProvider() : ETConfigurationManager.getContentProviderforDatasource(sqlLoadExecutor.getLoad().getDatasourceId());
	}

	/**
	 * Writes the load to the given workspace path and points the editor at that file; a null path
	 * or missing content provider saves nothing. For /Loads/sub/q.osl, project Loads is created if
	 * missing and sub/q.osl is the file.
	 */
	private void performSave(IPath relativeSaveLocation) {
		if(getContentProvider() != null) {
			try{
				IFile workspaceFile = null;
				final ByteArrayInputStream bais = new ByteArrayInputStream(new byte[0]);
				if(relativeSaveLocation != null){
					final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(relativeSaveLocation.segment(0));
					if(!project.exists()){
						project.create(new NullProgressMonitor());
					}
					workspaceFile = project.getFile(relativeSaveLocation.removeFirstSegments(1));
					if(!workspaceFile.exists()){
						// A new file is created empty so it has a raw location to write to.
						workspaceFile.create(bais, IResource.FORCE, new NullProgressMonitor());
					}
					File file = workspaceFile.getRawLocation().toFile();					
					SQLLoadPersister.writeSQLLoad(sqlLoadExecutor.getLoad(), file);
					final IEditorInput newInput = new FileEditorInput(workspaceFile); 
					// Only a save to a different file re-registers the executor. An unsaved
					// SQLLoadEditorInput hands its own executor to the new file, while a copy of
					// another file gets a clone of the load in a new executor.
					if (!newInput.equals(getEditorInput())) {
						if (getEditorInput() instanceof SQLLoadEditorInput) {
							SQLLoadExecutorsManager.INSTANCE.addExecutor(file, sqlLoadExecutor);
						} else {
							SQLLoadExecutorsManager.INSTANCE.addExecutor(file, new DefaultSQLLoadExecutor((ISQLLoad)sqlLoadExecutor.getLoad().clone()));						
						}
						setInput(newInput);
					}
					editorDirtyStateChanged();
					// Appending the empty stream adds no bytes. It is a workspace write on the
					// file, and FORCE lets it proceed although the direct disk write left the file
					// out of sync.
					workspaceFile.appendContents(bais, IResource.FORCE, new NullProgressMonitor());				
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

}

package com.lanronia.sqlfocus.sqlload.ui.wizards;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.sqlload.ui.SQLLoadUIPlugin;
import com.lanronia.talon.core.utils.ETTalonCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

/**
 * This wizard is used to save an .OSL file
 */
public class SQLLoadSaveWizard extends BasicNewFileResourceWizard 
{

	private SQLLoadSaveWizardPage page;
	private IFile file;
	private IProject project;
	//default file name
	private String defaultFileName;
	private final EnumServerType serverType;
	

	/**
	 * Creates an instance of this class.
	 * @param defaultFileName - Default file name for the save page.
	 * @param serverType - Type of active connection.
	 */
	public SQLLoadSaveWizard(String defaultFileName, EnumServerType serverType)
	{
		this.defaultFileName = defaultFileName;
		// A null server type is stored as NOTFOUND so getNature never works on null.
		this.serverType = serverType == null? EnumServerType.NOTFOUND : serverType;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard#init
	 * (org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) 
	{
		super.init(workbench, currentSelection);
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.SQLLoadSaveWizard_Title);
		setDefaultPageImageDescriptor(SQLLoadUIPlugin.getPluginImageDescriptor(SQLLoadUIPlugin.PluginImage.SQL_LOAD_WIZ));
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() 
	{
		page = new SQLLoadSaveWizardPage(defaultFileName);
		addPage(page);
	}
	

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() 
	{
		// Exceptions thrown by run are caught here and passed to handleException instead of
		// reaching the caller.
		SafeRunner.run(new ISafeRunnable() 
		{
			private String projectName;
			private String fileName;
			
			@Override
			public void run() throws Exception 
			{
				projectName = page.getProjectName();
				//create the project first
				ETTalonCore.createNewProject(projectName, page.getLocationPath().toOSString(), getNature());
				// The project is kept even if building the file handle below fails, so getProject
				// can return a project while getFile returns null.
				project = ETTalonCore.getWorkspace().getRoot().getProject(projectName);
				//get the file handle inside the project
				fileName = page.getFileName();
				SQLLoadSaveWizard.this.file = ETTalonCore.getWorkspace().getRoot().getFile(new Path(projectName).append(fileName));
			}
			
			/**
			 * Shows an error dialog when the project or the file could not be created.
			 */
			@Override
			public void handleException(Throwable exception) 
			{
				// Only CoreException gets a dialog; other failures show nothing to the user.
				if (exception instanceof CoreException)
				{
					boolean noProjects = ETTalonCore.getOpenedProjects(ETTalonCore.getWorkspace().getRoot()).length == 0;
					String errorMessage = noProjects ? Messages.SQLLoadSaveWizard_ErrorProject :  Messages.SQLLoadSaveWizard_ErrorFile; 
					ErrorDialog.openError(SQLLoadSaveWizard.this.getShell(), Messages.SQLLoadSaveWizard_Error, 
							NLS.bind(errorMessage, noProjects ? projectName : fileName), ((CoreException) exception).getStatus());
				}
			}
		});
		
		// The file stays null if run failed before assigning it, so false keeps the wizard open.
		return file != null;
	}



	/**
	 * Used to return the file chosen on the wizard page; can be null.
	 */
	public IFile getFile() 
	{
		return file;
	}
	
	/**
	 * Returns the created project; can be null.
	 * @return - An instance of {@link IProject}
	 */
	public IProject getProject()
	{
		return project;
	}


	/**
	 * Gets the nature based on the current active connection server type
	 * @return - String representation of the project's nature
	 */
	private String getNature()
	{
		String platformName = serverType.getClassName();
		return ETTalonCore.createNature(platformName);
	}

}

package com.lanronia.sqlfocus.sqlload.ui.wizards;

import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.wizards.sqlfile.ETNewProjectWithFileWizardPage;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Wizard page that asks for a new project and for the name of the .osl file to save in it.
 */
class SQLLoadSaveWizardPage extends WizardNewProjectCreationPage 
{
	public static final String PAGE_NAME = "SQLLoadSaveWizardPage";//$NON-NLS-1$
	private Text fileText;
	private String defaultFileName;
	
	
	/**
	 * Creates an instance of this class.
	 * @param defaultFileName - Default file name. If the passed in file name doesn't end with ".osl" this is
	 * automatically added by this constructor.
	 * 
	 */
	public SQLLoadSaveWizardPage(String defaultFileName) 
	{
		super(PAGE_NAME);
		// The check is case-sensitive: "load.OSL" becomes "load.OSL.osl".
		if(!defaultFileName.endsWith(".osl"))
		{
			defaultFileName += ".osl";
		}
		this.defaultFileName = defaultFileName;
		setTitle(Messages.SQLLoadSaveWizardPage_Title);
		setDescription(Messages.SQLLoadSaveWizardPage_Description);
	}


	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.dialogs.WizardNewProjectCreationPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent)
	{
		// This must come before super.createControl, which builds the project name field from this
		// value.
		super.setInitialProjectName(ETNewProjectWithFileWizardPage.getInitialProjectName());
		super.createControl(parent);
		Composite control = (Composite) super.getControl();
		//add a separator
		Label separator = new Label(control, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		// The separator is given a height of 8 pixels.
		gd.heightHint = 8;
		separator.setLayoutData(gd);
		
		createFileControl(control);
		Dialog.applyDialogFont(parent);
	}
	

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.dialogs.WizardNewProjectCreationPage#validatePage()
	 */
	@Override
	protected boolean validatePage() 
	{
		boolean pageValid = false;
		if (isControlCreated() && validateProject() && validateFile()) 
		{
			pageValid = true;
		}
		
		return pageValid;
	}


	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.dialogs.WizardNewProjectCreationPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// The file text exists only after createControl, so this must not run before the control
		// is built.
		fileText.setFocus();
	}

	/**
	 * Returns the file name entered by the user on this page, with the ".osl"
	 * extension appended when it is missing.
	 * @return - A {@link String} representing the entered file name by the user.
	 */
	String getFileName()
	{
		String fileName = fileText.getText();
		// This uses the same case-sensitive rule as the constructor, so "x" gives "x.osl" and
		// "x.OSL" gives "x.OSL.osl".
		if(!fileName.endsWith(".osl"))
		{
			fileName = fileName + ".osl";
		}

		return fileName;
	}

	/**
	 * Creates the file control.
	 * @param parent - Parent composite.
	 */
	private void createFileControl(Composite parent)
	{
		Label fileName = new Label(parent, SWT.LEFT);
		fileName.setText(Messages.SQLLoadSaveWizardPage_FileControlName);
		fileName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		fileText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL, SWT.CENTER, true, false);
		fileText.setLayoutData(gridData);
		fileText.setFocus();
		//register modify listener : we must monitor widget changes
		fileText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) 
			{
				// Every edit revalidates the page and updates whether it is complete.
				setPageComplete(validatePage());
				
			}
		});
		//check if we have a default file name
		if(defaultFileName != null)
		{
			// The listener is registered first, so this setText already triggers a validation.
			fileText.setText(defaultFileName);
		}
	}

	/**
	 * Validate the project.
	 * @return - {@code TRUE} if the project is valid, {@code FALSE} otherwise.
	 */
	private boolean validateProject()
	{
		if (!useDefaults())
		{
			IPath locationPath = new Path(getLocationPath().toOSString());
			// With a custom location, its last segment is checked as a name. For example,
			// "C:\work\Load1" gives "Load1". A root location has no segment and yields null.
			String projectName = locationPath.lastSegment();
			if (projectName == null || !Path.EMPTY.isValidSegment(projectName))
			{
				changePageStatus(null, Messages.SQLLoadSaveWizardPage_ErrorInvalidLocation, false);
				return false;
			}
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			IStatus locationStatus = ETTalonCore.getWorkspace().validateProjectLocation(project, locationPath);
			if (!locationStatus.isOK())
			{
				changePageStatus(null, locationStatus.getMessage(), false);
				return false;
			}
		}
		// The parent's checks set their own page messages; this method runs them only after the
		// custom location passes.
		boolean isValid = super.validatePage();
		if (isValid)
		{
			try
			{
				// On a case-insensitive file system, "Load1" and "load1" would share a folder, so
				// a match in a different case is rejected.
				if (!ETTalonCore.isCaseSensitiveFileSystem() && ETTalonCore.projectExistsUnderDifferentCase(getProjectName()))
				{
					changePageStatus(null, Messages.SQLLoadSaveWizardPage_ErrorProjectExists, false);
					return false;
				}
			}
			catch (CoreException e)
			{
				changePageStatus(null, e.getMessage(), false);
				return false;
			}
		}
		
		return isValid;
	}
	
	
	/**
	 * Check if the file name specified in text is valid.
	 * @return - {@code TRUE} if the file name is valid, {@code FALSE} otherwise
	 */
	private boolean validateFile()
	{
		// The raw text is validated, without the ".osl" suffix that getFileName appends.
		if(StringUtils.isEmpty(fileText.getText()))
		{
			changePageStatus(null, Messages.SQLLoadSaveWizardPage_ErrorMissingFileName, false);
			return false;
		}
		IStatus validateName = ETTalonCore.getWorkspace().validateName(fileText.getText(), IResource.FILE);
		if(!validateName.isOK())
		{
			// The invalid-name text goes in the message slot, not the error slot, but the page is
			// still marked incomplete.
			changePageStatus(NLS.bind(Messages.SQLLoadSaveWizardPage_ErrorInvalidFileName, fileText.getText()), null, false);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Convenient method that changes wizard's page status text and/or error messages.
	 * 
	 * @param message - The message. Can be {@code null}
	 * @param errorMsg - The error message. Can be {@code null}
	 * @param leaveNextEnabled - {@code TRUE} to mark the page as complete, {@code FALSE} otherwise
	 */
	private void changePageStatus(String message, String errorMsg, boolean leaveNextEnabled)
	{
		// Passing null clears any earlier message or error, so each call replaces the whole
		// status.
		setMessage(message);
		setErrorMessage(errorMsg);
		setPageComplete(leaveNextEnabled);
	}

}

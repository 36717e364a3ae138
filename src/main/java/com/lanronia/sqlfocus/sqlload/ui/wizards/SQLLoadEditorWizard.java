/*
 * The finish step only queues a new NewSQLLoadAction on the UI thread and returns true at once.
 * The wizard therefore closes before the action runs, and nothing the action does can change that
 * result.
 */
package com.lanronia.sqlfocus.sqlload.ui.wizards;

import com.lanronia.sqlfocus.sqlload.ui.action.NewSQLLoadAction;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * OSL Files wizards
 */
public class SQLLoadEditorWizard extends Wizard implements INewWizard {
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				NewSQLLoadAction action = new NewSQLLoadAction();
				action.run();
			}
			
		});
		
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		//do nothing
		
	}
}

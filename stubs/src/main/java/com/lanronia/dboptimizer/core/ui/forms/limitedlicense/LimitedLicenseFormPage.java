package com.lanronia.dboptimizer.core.ui.forms.limitedlicense;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Stand-in for the host's limited licence page: tells that a platform is not licensed for a
 * feature.
 */
public class LimitedLicenseFormPage extends FormPage {

	private final String featureName;

	private final String platformName;

	public LimitedLicenseFormPage(FormEditor editor, int index, String featureName, String platformName) {
		super(editor, "limitedlicense", "Not Licensed"); //$NON-NLS-1$ //$NON-NLS-2$
		setIndex(index);
		this.featureName = featureName;
		this.platformName = platformName;
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		form.setText("Not Licensed"); //$NON-NLS-1$
		form.getBody().setLayout(new GridLayout());
		managedForm.getToolkit()
				.createLabel(form.getBody(), "The platform " + platformName + " is not licensed for " + featureName + ".", SWT.WRAP) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}
}

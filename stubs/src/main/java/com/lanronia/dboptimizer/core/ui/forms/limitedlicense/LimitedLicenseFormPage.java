package com.lanronia.dboptimizer.core.ui.forms.limitedlicense;

import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * Stand-in for the host's limited licence page.
 */
public class LimitedLicenseFormPage extends FormPage {

	public LimitedLicenseFormPage(FormEditor editor, int index, String featureName, String platformName) {
		super(editor, "limitedlicense", ""); //$NON-NLS-1$ //$NON-NLS-2$
		throw new UnsupportedOperationException();
	}
}

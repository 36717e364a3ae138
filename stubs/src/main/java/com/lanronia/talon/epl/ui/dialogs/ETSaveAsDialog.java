package com.lanronia.talon.epl.ui.dialogs;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SaveAsDialog;

/**
 * Stand-in for the host's save-as dialog.
 */
public class ETSaveAsDialog extends SaveAsDialog {

	public ETSaveAsDialog(Shell parentShell, ImageDescriptor image) {
		super(parentShell);
		throw new UnsupportedOperationException();
	}
}

package com.lanronia.talon.epl.ui.dialogs;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SaveAsDialog;

/**
 * Stand-in for the host's save-as dialog: the workspace save-as dialog with the given title image.
 * getResult() is the chosen workspace full path.
 */
public class ETSaveAsDialog extends SaveAsDialog {

	private final ImageDescriptor imageDescriptor;

	/**
	 * @param image the title image, null for the default one
	 */
	public ETSaveAsDialog(Shell parentShell, ImageDescriptor image) {
		super(parentShell);
		this.imageDescriptor = image;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		final Image titleImage = imageDescriptor == null ? null : imageDescriptor.createImage(false);
		if (titleImage != null) {
			setTitleImage(titleImage);
			getShell().addDisposeListener(e -> titleImage.dispose());
		}
		return contents;
	}
}

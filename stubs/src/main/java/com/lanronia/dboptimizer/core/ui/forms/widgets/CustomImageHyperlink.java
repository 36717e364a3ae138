package com.lanronia.dboptimizer.core.ui.forms.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Stand-in for the host's image hyperlink. While disabled it shows the greyed copy of its image
 * that ImageHyperlink makes (new Image(display, image, SWT.IMAGE_DISABLE), disposed with the link
 * or when the image changes), takes no hover look and does not activate.
 */
public class CustomImageHyperlink extends ImageHyperlink {

	public CustomImageHyperlink(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void handleEnter(Event e) {
		if (isEnabled()) {
			super.handleEnter(e);
		}
	}

	@Override
	protected void handleActivate(Event e) {
		if (isEnabled()) {
			super.handleActivate(e);
		}
	}
}

package com.lanronia.dboptimizer.core.ui.forms.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Stand-in for the host's image hyperlink.
 */
public class CustomImageHyperlink extends ImageHyperlink {

	public CustomImageHyperlink(Composite parent, int style) {
		super(parent, style);
		throw new UnsupportedOperationException();
	}
}

package com.lanronia.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Stand-in for the host's SQL editor plug-in; the activator of the stand-in bundle.
 */
public class SQLEditorPlugin extends AbstractUIPlugin {

	public static SQLEditorPlugin getDefault() {
		throw new UnsupportedOperationException();
	}
}

package com.lanronia.talon.ui.editors;

import com.lanronia.talon.core.model.sqleditor.ISQLEditor;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * Stand-in for the host's SQL editor (for *.sql files).
 */
public class SQLEditor extends TextEditor implements ISQLEditor {

	public Object getContentProvider() {
		throw new UnsupportedOperationException();
	}
}

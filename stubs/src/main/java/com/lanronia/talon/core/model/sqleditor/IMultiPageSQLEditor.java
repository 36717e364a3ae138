package com.lanronia.talon.core.model.sqleditor;

/**
 * Stand-in for the host's multi-page SQL editor type.
 */
public interface IMultiPageSQLEditor {

	/**
	 * @return the inner SQL editor (an ITextEditor)
	 */
	Object getSQLEditor();
}

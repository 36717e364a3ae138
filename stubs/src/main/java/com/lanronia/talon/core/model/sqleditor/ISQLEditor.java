package com.lanronia.talon.core.model.sqleditor;

/**
 * Stand-in for the host's SQL editor type.
 */
public interface ISQLEditor {

	/**
	 * @return the content provider (IETContentProvider) of the datasource the editor runs on, null
	 *         when it has none
	 */
	Object getContentProvider();
}

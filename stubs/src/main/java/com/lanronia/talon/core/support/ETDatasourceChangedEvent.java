package com.lanronia.talon.core.support;

/**
 * Stand-in for the host's event telling that a datasource's definition changed.
 */
public class ETDatasourceChangedEvent implements IETModelChangeEvent {

	/** The definition (URL, user, password, type or alias) of the datasource changed */
	public static final int DEFINITION_CHANGED = 1;

	public int getEventType() {
		return DEFINITION_CHANGED;
	}
}

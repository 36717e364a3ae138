package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.IETDatasource;

/**
 * Stand-in for the host's event telling that a datasource's definition changed.
 */
public class ETDatasourceChangedEvent implements IETModelChangeEvent {

	/** The definition (URL, user, password, type or alias) of the datasource changed */
	public static final int DEFINITION_CHANGED = 1;

	private final IETDatasource datasource;

	public ETDatasourceChangedEvent(IETDatasource datasource) {
		this.datasource = datasource;
	}

	public IETDatasource getDatasource() {
		return datasource;
	}

	public int getEventType() {
		return DEFINITION_CHANGED;
	}
}

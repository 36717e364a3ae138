package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.IETDatasource;

/**
 * Stand-in for the host's content provider: the live side of one datasource (its connection state
 * and listeners).
 */
public interface IETContentProvider {

	IETDatasource getDatasource();

	boolean isConnected();

	boolean isConnecting();

	void addModelChangeListener(IETModelChangeListener listener);

	void removeModelChangeListener(IETModelChangeListener listener);
}

package com.lanronia.talon.core.support;

/**
 * Stand-in for the host's model change listener.
 */
public interface IETModelChangeListener {

	void onModelChanged(IETModelChangeEvent event);
}

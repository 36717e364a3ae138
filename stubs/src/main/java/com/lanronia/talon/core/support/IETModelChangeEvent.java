package com.lanronia.talon.core.support;

/**
 * Stand-in for the host's model change event.
 */
public interface IETModelChangeEvent {

	int getEventType();
}

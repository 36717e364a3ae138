package com.lanronia.talon.core.contentproviders;

import com.lanronia.talon.core.support.IETModelChangeEvent;

/**
 * Stand-in for the host's content provider event: a datasource connected or disconnected.
 */
public class ETDBContentProviderEvent implements IETModelChangeEvent {

	/** The datasource was disconnected */
	public static final int DISCONNECTED = 1;

	/** The datasource was connected */
	public static final int CONNECTED = 2;

	private final int eventType;

	public ETDBContentProviderEvent(int eventType) {
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}

/*
 * Wraps the raw map of one event, as Gson parsed it, for delivery on the bus; the map is held as
 * given.
 */
package com.valreren.app.event;

import com.google.gson.internal.LinkedTreeMap;

/**
 * One event as the server describes it, in the snake_case keys that AppEvent.parse reads.
 */
public class EventInfoEvent {

	private final LinkedTreeMap<String, Object> event;

	public EventInfoEvent(LinkedTreeMap<String, Object> event) {
		this.event = event;
	}

	public LinkedTreeMap<String, Object> getEvent() {
		return event;
	}

}

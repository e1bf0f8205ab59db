/*
 * Immutable holder of the App passed in when the event is created, for posting on the bus.
 */
package com.valreren.app.event;

import com.valreren.app.model.App;

/**
 * The app configuration changed on the server; app is the new one, already stored.
 */
public class SynAppConfigEvent {

	private final App app;

	public SynAppConfigEvent(App app) {
		this.app = app;
	}

}

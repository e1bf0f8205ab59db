/*
 * Immutable holder of the service used to log in, so bus subscribers can tell which external
 * service the user came through.
 */
package com.valreren.app.event;

import com.valreren.app.activity.otherservices.OtherServiceActivity;

/**
 * Posted on the bus once a login through another service has stored the user.
 */
public class LoginOtherServiceEvent {

	private final OtherServiceActivity.OtherService otherService;

	public LoginOtherServiceEvent(OtherServiceActivity.OtherService otherService) {
		this.otherService = otherService;
	}

	public OtherServiceActivity.OtherService getOtherService() {
		return otherService;
	}

}

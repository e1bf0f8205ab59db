/*
 * Carries the message of a failed API call together with a flag telling whether it should be shown
 * to the user.
 */
package com.valreren.app.api.exception;

/**
 * Error of an API call. alertUser is true when the message comes from the server and is meant for
 * the user.
 */
public class ApiException extends Exception {

	private final boolean alertUser;

	/**
	 * The one-argument form leaves alertUser false, as ApiTask uses for network and parsing
	 * failures.
	 */
	public ApiException(String message) {
		this(message, false);
	}

	public ApiException(String message, boolean alertUser) {
		super(message);
		this.alertUser = alertUser;
	}

	public boolean mustAlertUser() {
		return alertUser;
	}

}

/*
 * Carries a notification id between intents. getNotificationFromIntent reads it from one intent,
 * isEmpty tests whether there is one, and populateIntent copies it into another intent under the
 * same extra key.
 */
package com.valreren.app.service;

import android.content.Intent;

/**
 * The push notification a launch intent may carry: the id of the event notification to open.
 */
public class Notification {

	private static final String EXTRA_NOTIFICATION_ID = "com.valreren.app.service.Notification.NOTIFICATION_ID";

	private String notificationId;

	/**
	 * A null intent, or an intent without the extra, gives a Notification whose isEmpty returns
	 * true.
	 */
	public static Notification getNotificationFromIntent(Intent intent) {
		Notification notification = new Notification();
		if (intent != null) {
			notification.notificationId = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
		}
		return notification;
	}

	public boolean isEmpty() {
		return notificationId == null;
	}

	/**
	 * Returns the same intent, which allows chaining. An empty notification puts a null extra.
	 */
	public Intent populateIntent(Intent intent) {
		return intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
	}

	public String getNotificationId() {
		return notificationId;
	}

}

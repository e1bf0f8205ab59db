/*
 * Chooses the event URL, or the global one when appEvent is null, and posts the basic data. It
 * reads the content array of ids and counts the ids missing from the notification repository. When
 * the count is positive and there is an event, it queues a full ApiSyncTask and starts the task
 * manager.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Asks for the ids of the event's notifications (the app's, with no event). When some are not
 * stored yet, the event is synced again, which brings them in. The result is the number of new
 * notifications.
 */
public class ApiCheckNotificationsTask extends ApiTask {

	AppEvent appEvent;

	public ApiCheckNotificationsTask(ApiTaskListener listener, AppEvent appEvent) {
		super(listener);
		this.appEvent = appEvent;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		String url = appEvent != null ? String.format(ApiConst.URL_NOTIFICATION_CHECK, appEvent.id) : ApiConst.URL_GLOBAL_NOTIFICATION_CHECK;
		String content = token.postResource(client, token, url, valrerenContext.getBasicData(appEvent));

		int newNotifications = 0;
		// Gson parses untyped JSON into Maps and Lists. The ids must be JSON strings, or the cast
		// in the loop fails.
		ArrayList<?> ids = (ArrayList<?>) new Gson().fromJson(content, Map.class).get("content");
		for (Object id : ids) {
			// Example: the server returns ids a, b and c, and a is already stored, so the count is
			// 2.
			if (valrerenContext.getDatabaseManager().getNotificationRepository().findOneById((String) id) == null) {
				newNotifications++;
			}
		}

		// A sync runs only for an event and not while an update is already running. With no event,
		// the count is still returned but nothing is synced.
		if (newNotifications > 0 && appEvent != null && !ValrerenContext.getIsUpdating()) {
			// The null listener means no screen is told when this sync finishes.
			valrerenContext.getManagerTask().addTask(new ApiSyncTask(null, appEvent));
			valrerenContext.getManagerTask().launch();
		}

		return newNotifications;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_CHECK_NOTIFICATION;
	}

}

/*
 * The server is told first. The event id is removed from the local attendee only after
 * postResource returns, so a failed request changes nothing stored. The result is always null.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.io.IOException;

/**
 * Tells the server the logged attendee will not attend the event any more, and removes it from the attendee's events.
 */
public class ApiEventUnAttendTask extends ApiTask {

	AppEvent appEvent;

	public ApiEventUnAttendTask(ApiTaskListener listener, AppEvent appEvent) {
		super(listener);
		this.appEvent = appEvent;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		token.postResource(client, token, String.format(ApiConst.URL_EVENT_UNATTEND, appEvent.id), valrerenContext.getBasicData(appEvent));

		User user = valrerenContext.getUserManager().getUser();
		Attendee attendee = user.getAttendee();
		if (attendee != null) {
			// Removing an id that is not in the list changes nothing, but the user is saved all
			// the same.
			attendee.getEventsToAssist().remove(appEvent.id);
			valrerenContext.getUserManager().saveUser(user);
		}

		return null;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_EVENT_UNATTEND;
	}

}

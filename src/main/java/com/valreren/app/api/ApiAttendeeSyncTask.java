/*
 * Posts the event's basic data to the attendee list URL with the app-wide access token. It parses
 * the JSON with Gson into AttendeeListParser and converts each entry into an Attendee. It saves
 * them through the attendee manager and returns the list as the task result for
 * ACTION_SYNC_ATTENDEE.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.AttendeeListParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads the attendees of an event and stores them with their links to it.
 */
public class ApiAttendeeSyncTask extends ApiTask {

	AppEvent appEvent;

	public ApiAttendeeSyncTask(ApiTaskListener listener, AppEvent appEvent) {
		super(listener);
		this.appEvent = appEvent;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		String content = token.postResource(client, token, String.format(ApiConst.URL_ATTENDEE_LIST, appEvent.id),
				valrerenContext.getBasicData(appEvent));

		// The response must hold a content array. Its entries become Attendee objects one for one,
		// in the order the server sent them.
		AttendeeListParser container = new Gson().fromJson(content, AttendeeListParser.class);
		ArrayList<Attendee> attendees = new ArrayList<Attendee>();
		for (AttendeeListParser.Attendee attendeeParsed : container.content) {
			Attendee attendee = new Attendee();
			attendee.fromAttendeeParsed(attendeeParsed);
			attendees.add(attendee);
		}
		// Runs only after every entry has been converted, so a failure while converting saves
		// nothing.
		valrerenContext.getAttendeeManager().saveAttendees(appEvent, attendees);

		return attendees;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_SYNC_ATTENDEE;
	}

}

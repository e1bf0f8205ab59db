/*
 * Posts basic data without an event to the event list URL with the app-wide token. It parses the
 * reply with EventsParser, stores the events in the app context and returns that same list.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;

import java.io.IOException;

/**
 * Loads the list of the app's events and keeps it as the last known list.
 */
public class ApiEventSyncTask extends ApiTask {

	public ApiEventSyncTask(ApiTaskListener listener) {
		super(listener);
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		String content = token.postResource(client, token, ApiConst.URL_EVENT, valrerenContext.getBasicData(null));

		EventsParser eventsParser = new EventsParser(content);
		// Must run before events is read.
		eventsParser.parser();
		// Stored before the return, so the context holds the new list even when no listener is
		// attached.
		valrerenContext.setAllLastEvents(eventsParser.events);

		return eventsParser.events;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_SYNC_EVENT;
	}

}

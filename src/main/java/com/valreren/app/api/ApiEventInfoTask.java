/*
 * The URL is built once in the constructor, and the protected constructor lets a subclass use
 * another URL format with the same flow. The task posts basic data without an event and wraps the
 * content object of the JSON reply in an EventInfoEvent.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.util.Map;

/**
 * Loads the description of one event by its id. The event comes back in an EventInfoEvent.
 */
public class ApiEventInfoTask extends ApiTask {

	String url;

	public ApiEventInfoTask(ApiTaskListener listener, String identifier) {
		this(listener, ApiConst.URL_EVENT_INFO, identifier);
	}

	protected ApiEventInfoTask(ApiTaskListener listener, String urlFormat, String identifier) {
		super(listener);
		// The format takes the identifier in place of its single placeholder. For example, "%s"
		// with identifier 42 gives "42".
		url = String.format(urlFormat, identifier);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		String content = token.postResource(client, token, url, valrerenContext.getBasicData(null));

		// Gson turns untyped JSON objects into LinkedTreeMap, which is why this cast holds. A
		// content that is not a JSON object fails here.
		return new EventInfoEvent((LinkedTreeMap<String, Object>) new Gson().fromJson(content, Map.class).get("content"));
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_EVENT_INFO;
	}

}

/*
 * Fetches the app configuration from the server and, when it differs from the one held in
 * valrerenContext, stores it and reports the change. doAction gets the shared client and global
 * token, posts the device data, parses the reply with AppParser and compares the parsed app with
 * the current one. The returned SynAppConfigEvent is null when nothing changed.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.SynAppConfigEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.AppParser;

import java.io.IOException;

public class ApiAppConfigTask extends ApiTask {

	public ApiAppConfigTask(ApiTaskListener listener) {
		super(listener);
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		SynAppConfigEvent synAppConfigEvent = null;

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		String content = token.postResource(client, token, ApiConst.URL_APP_CONFIG,
				valrerenContext.getApiManager().getValuePairs("device", valrerenContext.getDeviceData()));

		AppParser appParser = new AppParser(content);
		appParser.parser();

		// equals decides whether anything changed, so an identical config causes no update and the
		// task returns null.
		if (!appParser.app.equals(valrerenContext.getApp())) {
			valrerenContext.updateApp(appParser.app);
			// The event carries the new app only after valrerenContext has been updated, so
			// receivers see matching state.
			synAppConfigEvent = new SynAppConfigEvent(appParser.app);
		}

		return synAppConfigEvent;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_APP_CONFIG;
	}

}

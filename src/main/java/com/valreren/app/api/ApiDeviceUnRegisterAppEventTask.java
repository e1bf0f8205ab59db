/*
 * Needs only the event id, not an AppEvent. It posts basic data to the event's unregister URL with
 * the app-wide token, and the result is always null.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.io.IOException;

/**
 * Stops the notifications of an event for this device.
 */
public class ApiDeviceUnRegisterAppEventTask extends ApiTask {

	String appEventId;

	public ApiDeviceUnRegisterAppEventTask(ApiTaskListener listener, String appEventId) {
		super(listener);
		this.appEventId = appEventId;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		// The basic data is built without an event, unlike the register call, so only the id in
		// the URL names the event.
		token.postResource(client, token, String.format(ApiConst.URL_DEVICE_UNREGISTER_APP_EVENT, appEventId),
				valrerenContext.getBasicData(null));

		return null;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_DEVICE_UNREGISTER_APP_EVENT;
	}

}

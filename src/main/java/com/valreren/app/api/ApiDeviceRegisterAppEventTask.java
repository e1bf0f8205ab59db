/*
 * Posts the event's basic data plus the device's registration id to the event's register URL with
 * the app-wide token. The response is ignored and the result is null, so success means only that
 * the call did not throw.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Subscribes this device, by its push registration id, to the notifications of an event.
 */
public class ApiDeviceRegisterAppEventTask extends ApiTask {

	AppEvent appEvent;
	String regId;

	public ApiDeviceRegisterAppEventTask(ApiTaskListener listener, AppEvent appEvent, String regId) {
		super(listener);
		this.appEvent = appEvent;
		this.regId = regId;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
		// Adds to the list returned by getBasicData, so that list must accept additions.
		data.add(new BasicNameValuePair("device[reg_id]", regId));
		token.postResource(client, token, String.format(ApiConst.URL_DEVICE_REGISTER_APP_EVENT, appEvent.id), data);

		return null;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_DEVICE_REGISTER_APP_EVENT;
	}

}

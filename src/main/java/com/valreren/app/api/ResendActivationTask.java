/*
 * Posts the given e-mail with the basic data, without an event, to the resend-activation URL under
 * the global access token. Nothing from the answer is read or stored. The listener receives a null
 * result, and only an exception from the request shows a failure.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the server to send the registration e-mail again.
 */
public class ResendActivationTask extends ApiTask {

	String email;

	public ResendActivationTask(ApiTaskListener listener, String email) {
		super(listener);
		this.email = email;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		List<NameValuePair> data = valrerenContext.getBasicData(null);
		data.add(new BasicNameValuePair("email", email));
		token.postResource(client, token, ApiConst.URL_RESEND_ACTIVATION, data);

		return null;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_RESEND_ACTIVATION;
	}

}

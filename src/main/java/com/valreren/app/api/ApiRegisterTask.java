/*
 * Registers a new attendee. The form fields are expanded under the "attendee" prefix, added to the
 * basic data without an event and posted under the global access token. The response is parsed
 * into an attendee, which is returned without touching the stored user or token.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynProfileParser;
import com.valreren.app.profile.Register;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Creates an attendee from the registration form. The new attendee is returned; logging in is a separate step (the account may first need its e-mail confirmed).
 */
public class ApiRegisterTask extends ApiTask {

	/**
	 * Form fields keyed by attendee field name, sent as given.
	 */
	Register register;

	public ApiRegisterTask(ApiTaskListener listener, Register register) {
		super(listener);
		this.register = register;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		List<NameValuePair> data = valrerenContext.getBasicData(null);
		data.addAll(valrerenContext.getApiManager().getValuePairs("attendee", register.fields));
		String response = token.postResource(client, token, ApiConst.URL_REGISTER, data);

		SynProfileParser synProfileParser = new SynProfileParser(response);
		synProfileParser.parser();

		// The attendee comes only from the parsed answer, so whatever the server filled in, such
		// as its id, is what the listener sees.
		return synProfileParser.getAttendee();
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_REGISTER;
	}

}

/*
 * Updates the logged attendee's profile. The API manager expands the form fields into pairs under
 * the "attendee" prefix, and they are posted under the global access token. The returned attendee
 * replaces the one stored with the user. The user is saved only after the server answered and
 * parsing succeeded, so a failed request leaves the stored user unchanged. The parsed attendee is
 * also the task result.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynProfileParser;
import com.valreren.app.profile.Register;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends the edited profile of the logged attendee and keeps the answer as the user's attendee.
 */
public class ApiProfileUpdateTask extends ApiTask {

	/**
	 * The edited fields; a non-null "password" entry also replaces the stored user's password.
	 */
	Register register;

	public ApiProfileUpdateTask(ApiTaskListener listener, Register register) {
		super(listener);
		this.register = register;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		List<NameValuePair> data = valrerenContext.getBasicData(null);
		// Built the same way as the registration form, so both endpoints receive attendee fields
		// under one naming scheme.
		data.addAll(valrerenContext.getApiManager().getValuePairs("attendee", register.fields));
		String response = token.postResource(client, token, ApiConst.URL_UPDATE_PROFILE, data);

		SynProfileParser synProfileParser = new SynProfileParser(response);
		synProfileParser.parser();

		User user = valrerenContext.getUserManager().getUser();
		user.setAttendee(synProfileParser.getAttendee());
		// A changed password is the one the next token request needs.
		if (register.fields.get("password") != null) {
			user.setPassword((String) register.fields.get("password"));
		}
		valrerenContext.getUserManager().saveUser(user);

		return synProfileParser.getAttendee();
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_UPDATE_PROFILE;
	}

}

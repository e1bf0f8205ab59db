/*
 * Logs the user in through an external service as a chain of calls. The service's login yields a
 * profile string, which is posted with the service type to the external-registration endpoint
 * under the global access token. The parsed attendee's id and other-service hash then ask for a
 * per-user token. The user record changes only after that token request returns, and the earlier
 * token is put back if an ApiException breaks the exchange. Listeners get a null result; the bus
 * event is what tells subscribers the login went through.
 */
package com.valreren.app.api;

import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.LoginOtherServiceEvent;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynProfileParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Logs in through another service: its profile creates (or finds) the external attendee, who then
 * logs in with its id and the hash of its external id. Success is posted on the bus.
 */
public class ApiLoginOtherServiceTask extends ApiTask {

	/**
	 * The service whose login gives the profile and whose type and error message are sent or
	 * shown.
	 */
	OtherServiceActivity.OtherService otherService;

	public ApiLoginOtherServiceTask(ApiTaskListener listener, OtherServiceActivity.OtherService otherService) {
		super(listener);
		this.otherService = otherService;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		String profile;
		try {
			profile = otherService.login();
		} catch (IOException e) {
			// The service could not be reached: shown as its login error.
			e.printStackTrace();
			profile = null;
		}
		// Both a null profile and an unreachable service end here, as an error flagged for the
		// user, before any token or user state is touched.
		if (profile == null) {
			throw new ApiException(otherService.getLoginError(), true);
		}

		ApiManager apiManager = valrerenContext.getApiManager();
		UserManager userManager = valrerenContext.getUserManager();
		User user = userManager.getUser();
		// Kept so that the previous session can be restored if the exchange below fails with an
		// ApiException.
		Token oldToken = apiManager.getToken();

		try {
			OAuth2Client client = apiManager.getClient();
			Token token = client.getGlobalAccessToken();

			List<NameValuePair> data = valrerenContext.getBasicData(null);
			data.add(new BasicNameValuePair("type", otherService.getType()));
			data.add(new BasicNameValuePair("profile", profile));
			String response = token.postResource(client, token, ApiConst.URL_REGISTER_EXTERNAL, data);

			SynProfileParser synProfileParser = new SynProfileParser(response);
			synProfileParser.parser();
			Attendee attendee = synProfileParser.getAttendee();
			String password = attendee.getOtherServiceHash();

			// The stored token is deleted before the new credentials ask for their own token,
			// which is why the catch below puts oldToken back.
			apiManager.deleteToken();
			// This token request checks the attendee's id and hash; if it throws, none of the user
			// fields below is changed.
			apiManager.getClient(attendee.id, password, user.getGlobalPassword()).getAccessToken();

			user.setLogged(true);
			user.setUsername(attendee.id);
			user.setPassword(password);
			user.clearFirstOpenEvent();
			user.setAttendee(attendee);
			userManager.saveUser(user);

		} catch (ApiException e) {
			// Only an ApiException restores the old token; an IOException from the same block
			// propagates without restoring it.
			apiManager.saveToken(oldToken);
			throw e;
		}

		// Posted only after the user was saved, so subscribers read the logged-in state.
		ValrerenApplication.bus.post(new LoginOtherServiceEvent(otherService));

		return null;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_LOGIN_OTHER_SERVICE;
	}

}

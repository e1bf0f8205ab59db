/*
 * Logs a user in with a username and password, then loads the attendee profile and saves the user.
 * A client built from the credentials gets a fresh token; the shared client and its global token
 * are then used to post to the profile endpoint. If the API fails, the token held before the login
 * is saved back. On success the user is marked logged in with the profile's attendee, and when an
 * event is open an unread-comments check is queued and launched.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynProfileParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiLoginTask extends ApiTask {

	ApiManager apiManager;
	UserManager userManager;
	String username, password;

	public ApiLoginTask(ApiTaskListener listener, String username, String password) {

		super(listener);
		this.apiManager = valrerenContext.getApiManager();
		this.userManager = valrerenContext.getUserManager();
		this.username = username;
		this.password = password;

	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		// Tenemos que obtener un usuario...
		OAuth2Client client = ValrerenContext.getInstance().getApiManager().getClient(username, password, null);

		// Read before the token changes, so the same object is updated and saved at the end.
		User user = userManager.getUser();

		// Kept so a failed login can restore the previous session's token.
		Token oldToken = apiManager.getToken();

		try {
			// eliminamos el token
			apiManager.deleteToken();

			// Sincronizamos el usuario.
			client.getAccessToken(); // Obtain Access Token
			// Rebuilt without arguments so the following request uses the shared client and the
			// token just obtained.
			client = valrerenContext.getApiManager().getClient();
			Token token = client.getGlobalAccessToken();

			// Null because the profile request belongs to no event.
			List<NameValuePair> data = valrerenContext.getBasicData(null);
			String synProfileResponse = token.postResource(client, token, ApiConst.URL_ATTENDEE_PROFILE, data);

			SynProfileParser synProfileParser = new SynProfileParser(synProfileResponse);
			synProfileParser.parser();

			user.setLogged(true);
			user.setUsername(username);
			user.setPassword(password);
			// The user is saved only at the end, after every profile field has been set.
			user.clearFirstOpenEvent();
			user.setAttendee(synProfileParser.getAttendee());

			if (valrerenContext.getCurrentAppEvent() != null) {
				// Queued with a null listener, so only the bus event from that task reports new
				// comments.
				valrerenContext.getManagerTask().addTask(new ApiCommentsCheckUnreadTask(valrerenContext.getCurrentAppEvent(),
						valrerenContext.getLastCheckComments(), null));
				valrerenContext.getManagerTask().launch();
			}

			userManager.saveUser(user);

		} catch (ApiException e) {
			// Only an ApiException leads to restoring oldToken; other exceptions propagate without
			// this step.
			apiManager.saveToken(oldToken);
			throw e;
		}

		return null;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_LOGIN;
	}
}

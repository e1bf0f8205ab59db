/*
 * Keeps the current token, deletes it and asks for a new one with the password. On ApiException
 * the old token is saved back and the error is rethrown. On success the password is stored in the
 * user, and for a logged user the token just obtained is dropped again.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.model.User;
import com.valreren.app.oauth.Token;

import java.io.IOException;

/**
 * Checks the app password by asking for a token with it, and keeps it in the user when the server
 * accepts it. A refused password leaves the earlier token in place.
 */
public class ApiGlobalLoginTask extends ApiTask {

	String password;

	public ApiGlobalLoginTask(ApiTaskListener listener, String password) {
		super(listener);
		this.password = password;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		ApiManager apiManager = valrerenContext.getApiManager();
		// Held so it can be put back if the server refuses the password.
		Token oldToken = apiManager.getToken();

		try {
			apiManager.deleteToken();
			apiManager.getClient(null, null, password).getAccessToken();
		} catch (ApiException e) {
			apiManager.saveToken(oldToken);
			throw e;
		}

		User user = valrerenContext.getUserManager().getUser();
		// Reached only after the server accepted the password, so a refused password is never
		// stored.
		user.setGlobalPassword(password);
		valrerenContext.getUserManager().saveUser(user);
		// The token just obtained is the app's; a logged user gets its own on the next call.
		if (user.getLogged()) {
			apiManager.deleteToken();
		}

		return null;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_GLOBAL_LOGIN;
	}

}

/*
 * Obtains and renews OAuth2 tokens for the API. The constructor reads the client id, the secret
 * and the API URL from the ValrerenContext configuration once. getAccessToken and the refresh
 * branch of getGlobalAccessToken each build a parameter list for their grant and pass it to
 * requestToken. requestToken adds the client credentials, posts through OAuthUtils.getAccessToken
 * and saves the answer in ApiManager. getGlobalAccessToken reads that saved token back, so the
 * stored token is shared by every client instance.
 */
package com.valreren.app.oauth;

import com.valreren.app.api.ApiConst;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * OAuth2 client of the event API. With a username it asks for an attendee token (password grant),
 * without one for an app token (client_credentials). The global password, when set, goes with
 * every token request. Tokens are kept by ApiManager.
 */
public class OAuth2Client {

	/**
	 * A null username selects the client_credentials grant in getAccessToken.
	 */
	private final String username;
	private final String password;
	private final String globalPassword;
	private final String clientId;
	private final String clientSecret;
	private final String site;

	public OAuth2Client(String username, String password, String globalPassword) {
		ValrerenContext valrerenContext = ValrerenContext.getInstance();
		this.username = username;
		this.password = password;
		this.globalPassword = globalPassword;
		this.clientId = valrerenContext.getConfigString(ApiConst.CLIENT_ID);
		this.clientSecret = valrerenContext.getConfigString(ApiConst.CLIENT_SECRET);
		// OAuthUtils.getUrl puts this base in front of relative paths.
		this.site = valrerenContext.getConfigString(ApiConst.CONFIG_API_URL);
	}

	/**
	 * Asks the server for a new token with this client's credentials and stores it.
	 */
	public Token getAccessToken() throws ApiException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (username != null) {
			params.add(new BasicNameValuePair("grant_type", "password"));
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
		} else {
			params.add(new BasicNameValuePair("grant_type", "client_credentials"));
		}
		return requestToken(params);
	}

	/**
	 * The stored token while it is valid; an expired one is refreshed, and when there is none or the
	 * refresh is refused a new one is requested.
	 */
	public Token getGlobalAccessToken() throws ApiException {
		Token token = getApiManager().getToken();
		if (token == null) {
			return getAccessToken();
		}
		if (!token.isExpired()) {
			return token;
		}
		// Without a refresh token, an expired token goes straight to a new grant in the last
		// return.
		if (token.getRefreshToken() != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("grant_type", "refresh_token"));
			params.add(new BasicNameValuePair("refresh_token", token.getRefreshToken()));
			try {
				return requestToken(params);
			} catch (ApiException e) {
				// A refused or failed refresh is only logged, so control falls through to a full
				// grant with the stored credentials.
				e.printStackTrace();
			}
		}
		return getAccessToken();
	}

	public String getGlobalPassword() {
		return globalPassword;
	}

	String getSite() {
		return site;
	}

	/**
	 * Appends client_id, client_secret and, when set, global_password to the caller's list, so
	 * each request needs a freshly built list, as both callers provide.
	 */
	private Token requestToken(List<NameValuePair> params) throws ApiException {
		params.add(new BasicNameValuePair("client_id", clientId));
		params.add(new BasicNameValuePair("client_secret", clientSecret));
		if (globalPassword != null) {
			params.add(new BasicNameValuePair("global_password", globalPassword));
		}
		Token token = OAuthUtils.getAccessToken(this, params);
		// Every successful grant, refreshes included, replaces the token that getGlobalAccessToken
		// reads next.
		getApiManager().saveToken(token);
		return token;
	}

	private ApiManager getApiManager() {
		return ValrerenContext.getInstance().getApiManager();
	}

}

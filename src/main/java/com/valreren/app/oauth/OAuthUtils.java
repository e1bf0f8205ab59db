/*
 * Performs the app's HTTP exchanges with the API through Apache HttpClient. getAccessToken posts
 * the form parameters that OAuth2Client prepared to the token path and turns the JSON answer into
 * a Token. The protected calls set a Bearer header from a Token and return the raw body;
 * getProtectedPostResource2 also parses it into a Map. Every request goes through execute, which
 * turns connection failures into ApiException, and parse turns an empty or malformed body into
 * ApiException.
 */
package com.valreren.app.oauth;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls of the API: the token request and Bearer-authorised GET and form POST. Relative paths
 * are joined to the client's API URL; absolute ones are used as they are.
 */
public class OAuthUtils {

	private static final String TOKEN_PATH = "/oauth/v2/token";

	/**
	 * Answer in the OAuth2 form: access_token, expires_in (seconds), token_type, refresh_token; a
	 * refusal carries error and error_description, the latter shown to the user.
	 */
	static Token getAccessToken(OAuth2Client client, List<NameValuePair> params) throws ApiException {
		HttpPost httpPost = new HttpPost(getUrl(client, TOKEN_PATH));
		httpPost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
		// In an untyped Map Gson gives numbers as Double, hence the cast to Number below rather
		// than to Long.
		Map response = parse(execute(httpPost));

		String accessToken = (String) response.get("access_token");
		if (accessToken == null) {
			String description = (String) response.get("error_description");
			// The boolean flag is true only when the server sent error_description; otherwise the
			// generic message is used.
			throw new ApiException(description != null ? description : "error", description != null);
		}
		Number expiresIn = (Number) response.get("expires_in");
		// A missing expires_in becomes 0; for example {"access_token":"a","expires_in":3600.0}
		// gives a Token with 3600.
		return new Token(expiresIn != null ? expiresIn.longValue() : 0L, (String) response.get("token_type"),
				(String) response.get("refresh_token"), accessToken);
	}

	public static String getProtectedResource(OAuth2Client client, Token token, String path) throws ApiException {
		HttpGet httpGet = new HttpGet(getUrl(client, path));
		authorize(httpGet, token);
		return execute(httpGet);
	}

	public static String getProtectedPostResource(OAuth2Client client, Token token, String path,
			List<NameValuePair> nameValuePairs, ApiTaskListener listener, String message) throws ApiException {
		// The progress message reaches the listener before the request starts, and only when both
		// the listener and the message are given.
		if (listener != null && message != null) {
			listener.setMessage(message);
		}
		HttpPost httpPost = new HttpPost(getUrl(client, path));
		authorize(httpPost, token);
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));
		return execute(httpPost);
	}

	public static Map getProtectedPostResource2(OAuth2Client client, Token token, String path,
			List<NameValuePair> nameValuePairs, ApiTaskListener listener, String message) throws ApiException {
		return parse(getProtectedPostResource(client, token, path, nameValuePairs, listener, message));
	}

	private static String getUrl(OAuth2Client client, String path) {
		return path.startsWith("http://") || path.startsWith("https://") ? path : client.getSite() + path;
	}

	private static void authorize(HttpRequestBase request, Token token) {
		request.setHeader("Authorization", Token.getAuthorizationHeaderForAccessToken(token.getAccessToken()));
	}

	private static String execute(HttpRequestBase request) throws ApiException {
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			// The body is returned whatever the HTTP status, so error answers reach parse or the
			// caller as text.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ApiException("error de conexión");
		}
	}

	private static Map parse(String json) throws ApiException {
		try {
			Map map = new Gson().fromJson(json, Map.class);
			// Gson returns null for an empty body, which is reported the same way as malformed
			// JSON.
			if (map == null) {
				throw new ApiException("error al procesar la respuesta");
			}
			return map;
		} catch (JsonParseException e) {
			throw new ApiException("error al procesar la respuesta");
		}
	}

}

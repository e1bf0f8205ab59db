/*
 * Holds an OAuth bearer token with its absolute expiry time and sends authorized requests through
 * OAuthUtils. The constructor turns the relative lifetime into an epoch-millisecond deadline,
 * which isExpired checks against the clock. postResource reads the JSON status block of the reply
 * and turns any code other than 200 into an ApiException, while getResource and postResource2 hand
 * back what OAuthUtils returns. serialize and create round-trip the token through Gson so it can
 * be stored as a string.
 */
package com.valreren.app.oauth;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Token {
	
	private final Long expiresIn;
	
	/**
	 * Epoch milliseconds after which isExpired reports true; Gson writes it in serialize and
	 * restores it in create, so a stored token keeps its original deadline.
	 */
	private final Long expiresAt;
	
	private final String tokenType;
	
	private final String refreshToken;
	
	private final String accessToken;
	
	public Token(Long expiresIn, String tokenType, String refreshToken, String accessToken) {
		super();
		this.expiresIn = expiresIn;
		this.tokenType = tokenType;
		this.refreshToken = refreshToken;
		this.accessToken = accessToken;
		// expiresIn is in seconds: 3600 issued at time T gives T + 3,600,000 ms. A null expiresIn
		// fails here on unboxing.
		this.expiresAt = expiresIn * 1000 + System.currentTimeMillis();
	}
	
	public Long getExpiresIn() {
		return expiresIn;
	}



	public Long getExpiresAt() {
		return expiresAt;
	}



	public String getTokenType() {
		return tokenType;
	}


	public String getRefreshToken() {
		return refreshToken;
	}


	public String getAccessToken() {
		return accessToken;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= getExpiresAt();
	}

	public String getResource(OAuth2Client client, Token token, String path) throws ApiException {
		return OAuthUtils.getProtectedResource(client, token, path);
	}
	
	public String postResource(OAuth2Client client, Token token, String path, List<NameValuePair> nameValuePairs) throws ApiException {
		return postResource(client, token, path, nameValuePairs, null, null);
	}

	public Map postResource2(OAuth2Client client, Token token, String path, List<NameValuePair> nameValuePairs) throws ApiException {
		return postResource2(client, token, path, nameValuePairs, null, null);
	}
	
	public static String getAuthorizationHeaderForAccessToken(String accessToken){
		// For accessToken "abc" this yields "Bearer abc".
		return "Bearer " + accessToken;
	}
	
	public String postResource(OAuth2Client client, Token token, String path, List<NameValuePair> nameValuePairs,ApiTaskListener listener,String message) throws ApiException {
		String response =  OAuthUtils.getProtectedPostResource(client, token, path, nameValuePairs, listener, message);
		
		try {

			// Any JSON parse failure, or a missing status or code key, lands in the catch below
			// and becomes a generic ApiException.
			JSONObject status = (JSONObject) new JSONObject(response).get("status");
			   
			Integer code = (Integer) status.get("code");
			
			if (((Integer) status.get("code") != 200)) {
				
				String errorMessage = (String) status.get("message");
				
				boolean alertUser = false;
				if(errorMessage == null){
					errorMessage = "error";
				}else{
					// The user is alerted only when the server sent its own message.
					alertUser = true;
				}
				throwErrorByCode(code, errorMessage, alertUser);
			}
			
			return response;
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException("error al procesar la respuesta");
			
		}
		
	}

	public Map postResource2(OAuth2Client client, Token token, String path, List<NameValuePair> nameValuePairs,ApiTaskListener listener,String message) throws ApiException {
		return OAuthUtils.getProtectedPostResource2(client, token, path, nameValuePairs, listener, message);

	}

	private void throwErrorByCode(Integer error_code, String error_message, Boolean alertUser) throws ApiException{
		throw new ApiException(error_message, alertUser);
	}
	
	public String serialize(){
		Gson gson = new Gson();
	    return gson.toJson(this);
	}
	
	public static Token create(String tokenPref){		
		Gson gson = new Gson();
	    return gson.fromJson(tokenPref, Token.class);
	}
	
	
}

/*
 * The URL is fixed at construction: a nextUrl from an earlier reply when one is given, otherwise
 * the first page of the section. Each run posts basic data with per_page and returns the reply
 * parsed into CommentsImageParser, unchanged.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.CommentsImageParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Loads one page of a gallery section's images, 25 per page; a given nextUrl is used as it stands.
 */
public class ApiGalleryImagesTask extends ApiTask {

	AppEvent appEvent;
	String url;

	public ApiGalleryImagesTask(ApiTaskListener listener, AppEvent appEvent, String sectionId, String nextUrl) {

		super(listener);
		this.appEvent = appEvent;
		// When nextUrl is given, sectionId is not used.
		url = nextUrl != null ? nextUrl : String.format(ApiConst.URL_GALLERY_IMAGES, appEvent.id, sectionId);
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
		// per_page is sent on every request, including the ones that follow a nextUrl.
		data.add(new BasicNameValuePair("per_page", String.valueOf(25)));

		return new Gson().fromJson(token.postResource(client, token, url, data), CommentsImageParser.class);
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_GALLERY_IMAGES;
	}

}

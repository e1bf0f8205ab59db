/*
 * Loads a page of image comments for an event, either for the whole event, for one agenda item, or
 * from a follow-up URL. The response is parsed with Gson into a CommentsImageParser, which is
 * returned unchanged as the task's result.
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

public class ApiCommentsImageTask extends ApiTask {

	AppEvent appEvent;
	String agendaId;
	/**
	 * When set, this URL is used as-is instead of building one from the event and agendaId.
	 */
	String nextUrl;

	public ApiCommentsImageTask(ApiTaskListener listener, AppEvent currentAppEvent, String agendaId) {

		super(listener);
		appEvent = currentAppEvent;
		this.agendaId = agendaId;
	}

	/**
	 * Passing the nextUrl of an earlier page fetches the following page.
	 */
	public ApiCommentsImageTask(ApiTaskListener listener, AppEvent currentAppEvent, String agendaId, String nextUrl) {
		this(listener, currentAppEvent, agendaId);
		this.nextUrl = nextUrl;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
		// The page size of 25 is sent on every request, also when following nextUrl.
		data.add(new BasicNameValuePair("per_page", String.valueOf(25)));

		String url;

		// nextUrl wins over agendaId; agendaId only picks between the agenda and the whole-event
		// paths.
		if (nextUrl == null) {
			if (agendaId != null) {
				url = String.format(ApiConst.URL_COMMENT_IMAGE_AGENDA, appEvent.id, agendaId);
			} else {
				url = String.format(ApiConst.URL_COMMENT_IMAGE, appEvent.id);

			}
		} else {
			url = nextUrl;
		}

		String commentListResponse = token.postResource(client, token, url, data);

		// Parseo...
		Gson gson = new Gson();
		CommentsImageParser commentsImageParser = gson.fromJson(commentListResponse, CommentsImageParser.class);

		return commentsImageParser;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_COMMENT_IMAGE;
	}

}

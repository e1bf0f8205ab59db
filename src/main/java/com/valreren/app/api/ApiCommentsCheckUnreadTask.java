/*
 * Asks the server how many comments of an event are unread since a given time. When the count is
 * positive it is stored in valrerenContext, wrapped in a NewCommentsEvent and posted on the
 * application bus. The same event is also the task's result, so a listener and bus subscribers
 * both learn of it.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.CommentsUnreadParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCommentsCheckUnreadTask extends ApiTask {

	/**
	 * Time of the last check in milliseconds, or null to send no last_check field.
	 */
	Long lastCheck;
	AppEvent appEvent;

	public ApiCommentsCheckUnreadTask(AppEvent appEvent, Long lastCheck, ApiTaskListener listener) {

		super(listener);
		this.appEvent = appEvent;
		this.lastCheck = lastCheck;

	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		NewCommentsEvent newCommentsEvent = null;

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		List<NameValuePair> data = valrerenContext.getBasicData(appEvent);

		if (lastCheck != null) {
			// The server gets whole seconds: a lastCheck of 12345678 ms is sent as "12345".
			data.add(new BasicNameValuePair("last_check", String.valueOf(lastCheck / 1000)));
		}

		// The event id fills the single %s of URL_COMMENT_NB_UNREAD.
		String url = String.format(ApiConst.URL_COMMENT_NB_UNREAD, appEvent.id);
		String content = token.postResource(client, token, url, data);

		// Parseo...
		Gson gson = new Gson();
		CommentsUnreadParser container = gson.fromJson(content, CommentsUnreadParser.class);

		// A count of zero or below leaves the stored unread count untouched, posts nothing and
		// returns null.
		if (container.content > 0) {
			valrerenContext.setNbUnreadComments(container.content);
			newCommentsEvent = new NewCommentsEvent(container.content);
			ValrerenApplication.bus.post(newCommentsEvent);
		}

		return newCommentsEvent;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_COMMENT_CHECK_UNREAD;
	}

}

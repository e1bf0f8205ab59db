/*
 * Fetches the comments posted to an event since the last check and, once they parse, marks
 * comments as read. After parsing, the current time in milliseconds becomes the new last-check
 * time and the unread count is reset to zero in valrerenContext. If the request or the parsing
 * throws, neither value is changed.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentListParser;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCommentsNewCommentsTask extends ApiTask {

	/**
	 * Null sends no last_check field.
	 */
	Date lastCheck;
	AppEvent appEvent;

	public ApiCommentsNewCommentsTask(ApiTaskListener listener, AppEvent appEvent, Date lastCheck) {

		super(listener);
		this.lastCheck = lastCheck;
		this.appEvent = appEvent;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
		if (lastCheck != null) {
			// Sent in seconds: getTime() of 12345678 ms gives "12345".
			data.add(new BasicNameValuePair("last_check", String.valueOf(lastCheck.getTime() / 1000)));
			Tools.logMessage("last check -> " + (lastCheck.getTime() / 1000));
		}

		String commentListResponse = token.postResource(client, token,
				String.format(ApiConst.URL_COMMENT_NEW_COMMENTS, appEvent.id), data);

		// Parseo...
		CommentListParser commentListParser = new CommentListParser(commentListResponse, appEvent.id);
		commentListParser.parser();

		// Stored in milliseconds, the unit ApiCommentsCheckUnreadTask divides by 1000 before
		// sending.
		valrerenContext.setLastCheckComments(new Date().getTime());
		valrerenContext.setNbUnreadComments(0);

		return commentListParser;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_COMMENT_NEW_COMMENTS;
	}

}

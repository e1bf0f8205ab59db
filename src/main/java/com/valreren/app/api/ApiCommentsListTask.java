/*
 * Loads one page of comments for an event, or for one agenda item of it, 25 per page. The reply
 * goes to CommentListParser together with the event id, and the parser object itself is the task's
 * result.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentListParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCommentsListTask extends ApiTask {

	String agendaId;
	AppEvent appEvent;
	/**
	 * Page number sent as its decimal string, e.g. 2 becomes "2".
	 */
	Integer page;

	public ApiCommentsListTask(ApiTaskListener listener, AppEvent appEvent, Integer page, String agendaId) {

		super(listener);
		this.appEvent = appEvent;
		this.page = page;
		this.agendaId = agendaId;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
		data.add(new BasicNameValuePair("page", String.valueOf(page)));
		data.add(new BasicNameValuePair("per_page", String.valueOf(25)));

		String url;
		// With an agendaId the URL takes two arguments, e.g. event "7" and agenda "3" give
		// /api/comment/7/list/3.
		if (agendaId != null) {
			url = String.format(ApiConst.URL_COMMENT_LIST_AGENDA, appEvent.id, agendaId);
		} else {
			url = String.format(ApiConst.URL_COMMENT_LIST, appEvent.id);
		}

		String commentListResponse = token.postResource(client, token, url, data);

		// Parseo...
		CommentListParser commentListParser = new CommentListParser(commentListResponse, appEvent.id);
		commentListParser.parser();

		return commentListParser;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_COMMENT_LIST;
	}

}

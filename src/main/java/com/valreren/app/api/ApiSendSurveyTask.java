/*
 * Submits a survey's answers in one POST under the global access token. The form is survey[id]
 * plus the answers map, expanded by the API manager under the survey[answers] prefix, added to the
 * basic data without an event. The response body is ignored and the listener gets a null result,
 * so only an exception signals failure.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.Survey;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the answers of a survey, keyed by question id.
 */
public class ApiSendSurveyTask extends ApiTask {

	Survey survey;

	public ApiSendSurveyTask(ApiTaskListener listener, Survey survey) {
		super(listener);
		this.survey = survey;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		List<NameValuePair> data = valrerenContext.getBasicData(null);
		data.add(new BasicNameValuePair("survey[id]", survey.id));
		// The same expansion used for attendee fields, applied here to the answers map.
		data.addAll(valrerenContext.getApiManager().getValuePairs("survey[answers]", survey.answers));
		token.postResource(client, token, ApiConst.URL_DURVEY_FILL, data);

		return null;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_SEND_SURVEY;
	}

}

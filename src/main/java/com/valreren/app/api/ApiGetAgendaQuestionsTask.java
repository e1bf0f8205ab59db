/*
 * Builds the URL from the event id and the agenda item id, posts basic data with the app-wide
 * token, and reads the untyped content array. Each entry becomes an AgendaQuestion whose speaker
 * is looked up in the local speaker repository, not sent by the server.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.BaseParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Loads the questions sent to the speakers of one agenda item. Each has full_name, body and
 * speaker_id, null when it is addressed to all the speakers.
 */
public class ApiGetAgendaQuestionsTask extends ApiTask {

	AppEvent appEvent;
	AgendaItem agendaItem;

	public ApiGetAgendaQuestionsTask(ApiTaskListener listener, AppEvent appEvent, AgendaItem agendaItem) {
		super(listener);
		this.appEvent = appEvent;
		this.agendaItem = agendaItem;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		String url = String.format(ApiConst.URL_GET_AGENDA_QUESTIONS, appEvent.id, agendaItem.id);
		String content = token.postResource(client, token, url, valrerenContext.getBasicData(appEvent));

		ArrayList<AgendaQuestion> questions = new ArrayList<AgendaQuestion>();
		// content must be a JSON array. Each element is an untyped map read by key below.
		ArrayList<?> items = (ArrayList<?>) new Gson().fromJson(content, Map.class).get("content");
		for (Object item : items) {
			AgendaQuestion question = new AgendaQuestion();
			// The casts require these values to be JSON strings or absent.
			question.fullName = (String) BaseParser.getValue(item, "full_name");
			question.body = (String) BaseParser.getValue(item, "body");
			String speakerId = (String) BaseParser.getValue(item, "speaker_id");
			// A question with no speaker_id keeps speaker null, which marks it as addressed to all
			// speakers.
			if (speakerId != null) {
				question.speaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(speakerId);
			}
			// Questions keep the order in which the server sent them.
			questions.add(question);
		}

		return questions;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_GET_AGENDA_QUESTIONS;
	}

}

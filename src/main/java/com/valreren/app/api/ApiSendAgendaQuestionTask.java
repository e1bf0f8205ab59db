/*
 * Posts a question about one agenda item, with the asker's full name and text, to a URL built from
 * the event id and the item id. The basic data is built for the event rather than for null, unlike
 * the message tasks. The speaker id is added only when a speaker was chosen. The server's answer
 * is not read and the listener gets a null result.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Speaker;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a question to one speaker of an agenda item, or to all of them when none is selected.
 */
public class ApiSendAgendaQuestionTask extends ApiTask {

	/**
	 * Supplies both the basic data and the first id in the URL.
	 */
	AppEvent appEvent;
	AgendaItem agendaItem;
	Speaker selectedSpeaker;
	String fullname;
	String question;

	public ApiSendAgendaQuestionTask(ApiTaskListener listener, AppEvent appEvent, AgendaItem agendaItem, Speaker selectedSpeaker,
			String fullname, String question) {
		super(listener);
		this.appEvent = appEvent;
		this.agendaItem = agendaItem;
		this.selectedSpeaker = selectedSpeaker;
		this.fullname = fullname;
		this.question = question;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
		data.add(new BasicNameValuePair("question[full_name]", fullname));
		data.add(new BasicNameValuePair("question[body]", question));
		// With no speaker the question[speaker] pair is left out, not sent with an empty value.
		if (selectedSpeaker != null) {
			data.add(new BasicNameValuePair("question[speaker]", selectedSpeaker.id));
		}

		// The event id fills the first placeholder and the item id the second, in that order.
		String url = String.format(ApiConst.URL_SEND_AGENDA_QUESTION, appEvent.id, agendaItem.id);
		// Only a failure of the request matters; the body it returns is discarded.
		token.postResource(client, token, url, data);

		return null;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_SEND_AGENDA_QUESTION;
	}

}

/*
 * Sends a private message with a subject and body to one attendee. The reply is parsed by
 * MessageCreateParser, and the resulting message thread is saved through the message thread
 * manager before the parser is returned as the task's result. If the request or the parsing
 * throws, nothing is saved.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.Attendee;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.MessageCreateParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiMessageCreateTask extends ApiTask {

	String subject;
	String body;
	Attendee attendee;

	public ApiMessageCreateTask(ApiTaskListener listener, String subject, String body, Attendee attendee) {

		super(listener);
		this.subject = subject;
		this.body = body;
		this.attendee = attendee;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		// Null because a message belongs to no event.
		List<NameValuePair> data = valrerenContext.getBasicData(null);
		// The recipient is given by the attendee's id.
		data.add(new BasicNameValuePair("message[recipient]", attendee.id));
		data.add(new BasicNameValuePair("message[body]", body));
		data.add(new BasicNameValuePair("message[subject]", subject));

		String responseData = token.postResource(client, token, ApiConst.URL_MESSAGE_CREATE, data);

		// Parseo...
		MessageCreateParser messageCreateParser = new MessageCreateParser(responseData);
		messageCreateParser.parser();
		// Saving happens only after a successful parse, so the stored thread matches the server's
		// reply.
		valrerenContext.getMessageThreadManager().save(messageCreateParser.getMessageThread());

		return messageCreateParser;

	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_MESSAGE_CREATE;
	}

}

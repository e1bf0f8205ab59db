/*
 * Posts a reply to a message thread and keeps the thread the server returns. The form is the basic
 * data without an event plus message[body]. The answer, parsed as a message thread, is saved
 * through the message-thread manager before the parser itself is returned as the task result.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.MessageThread;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.MessageCreateParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Replies in a message thread.
 */
public class ApiMessageReplayTask extends ApiTask {

	String txtMessage;
	MessageThread messageThread;

	public ApiMessageReplayTask(ApiTaskListener listener, String txtMessage, MessageThread messageThread) {
		super(listener);
		this.txtMessage = txtMessage;
		this.messageThread = messageThread;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		List<NameValuePair> data = valrerenContext.getBasicData(null);
		data.add(new BasicNameValuePair("message[body]", txtMessage));
		// The thread id fills the placeholder of URL_MESSAGE_REPLY; the text goes unchanged into
		// message[body].
		String response = token.postResource(client, token, String.format(ApiConst.URL_MESSAGE_REPLY, messageThread.id), data);

		MessageCreateParser messageCreateParser = new MessageCreateParser(response);
		messageCreateParser.parser();
		valrerenContext.getMessageThreadManager().save(messageCreateParser.getMessageThread());

		// Unlike the mark-read task, the result is the parser object rather than null, so the
		// listener can reach the returned thread.
		return messageCreateParser;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_MESSAGE_REPLY;
	}

}

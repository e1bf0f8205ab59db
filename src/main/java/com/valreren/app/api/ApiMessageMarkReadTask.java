/*
 * Marks a thread read with one POST of the basic data, with no event attached, to the thread's
 * mark-read URL under the global access token. The answer is parsed as a message thread and saved
 * through the message-thread manager, so the stored copy follows the server's state. The listener
 * gets a null result.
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

/**
 * Marks the messages of a thread as read on the server and stores the thread it answers.
 */
public class ApiMessageMarkReadTask extends ApiTask {

	/**
	 * Only its id is used, to fill the placeholder of the mark-read URL.
	 */
	MessageThread messageThread;

	public ApiMessageMarkReadTask(ApiTaskListener listener, MessageThread messageThread) {
		super(listener);
		this.messageThread = messageThread;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		// Messages don't belong to an event.
		MessageCreateParser parser = new MessageCreateParser(token.postResource(client, token,
				String.format(ApiConst.URL_MESSAGE_MARK_READ, messageThread.id), valrerenContext.getBasicData(null)));
		parser.parser();
		valrerenContext.getMessageThreadManager().save(parser.getMessageThread());

		return null;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_MESSAGE_MARK_READ;
	}

}

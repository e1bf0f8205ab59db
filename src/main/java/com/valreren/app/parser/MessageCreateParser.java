/*
 * Builds a MessageThread from the generic map that BaseParser passes as content. It reads the
 * thread fields first, then turns each entry of "messages" into a Message appended to the thread's
 * messages list. getMessageThread is null until parsing has run.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

/**
 * Answer to a new message, a reply or a mark-read: the thread as the user sees it, with its messages.
 */
public class MessageCreateParser extends BaseParser {

	private MessageThread messageThread;

	public MessageCreateParser(String json) {
		super(json);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void parseContent(Object contentObject) {
		// Gson's untyped parsing yields LinkedTreeMap objects, which getValue and getDateValue
		// read by key.
		LinkedTreeMap<String, Object> content = (LinkedTreeMap<String, Object>) contentObject;
		messageThread = new MessageThread();
		messageThread.id = (String) getValue(content, "id");
		messageThread.subject = (String) getValue(content, "subject");
		messageThread.attendeeId = (String) getValue(content, "attendee_id");
		messageThread.read = getBoolean(content, "read");
		messageThread.updatedAt = getDateValue(content, "updated_at");
		for (Object item : (List<Object>) getValue(content, "messages")) {
			Message message = new Message();
			message.id = (String) getValue(item, "id");
			// Each message takes the id of the thread that contains it, so every message links
			// back to that thread.
			message.threadId = messageThread.id;
			message.senderId = (String) getValue(item, "sender_id");
			message.body = (String) getValue(item, "body");
			message.dateSend = getDateValue((LinkedTreeMap<String, Object>) item, "date_send");
			messageThread.messages.add(message);
		}
	}

	public MessageThread getMessageThread() {
		return messageThread;
	}
}

/*
 * Persists a message thread and its messages through the two repositories given to the
 * constructor.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.repository.BaseRepository;

public class MessageThreadManager {

    protected Context context;
    protected BaseRepository<MessageThread> messageThreadRepository;
    protected BaseRepository<Message> messageRepository;

    public MessageThreadManager(Context context, BaseRepository<MessageThread> messageThreadRepository, BaseRepository<Message> messageRepository) {
        this.context = context;
        this.messageThreadRepository = messageThreadRepository;
        this.messageRepository = messageRepository;
    }

    /**
     * Stores the thread as the server answered it, with its messages.
     */
    public void save(MessageThread messageThread) {
        // Stores the thread first, then each message in list order, each through its own
        // repository. A null messages list throws after the thread is already stored. Nothing here
        // removes stored messages that are absent from the list.
        messageThreadRepository.createOrUpdate(messageThread);
        for (Message message : messageThread.messages) {
            messageRepository.createOrUpdate(message);
        }
    }
}

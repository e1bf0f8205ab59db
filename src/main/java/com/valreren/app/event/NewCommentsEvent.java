/*
 * Holds a comment count that is fixed when the event is created.
 */
package com.valreren.app.event;

/**
 * Number of unread comments in the current event.
 */
public class NewCommentsEvent {

	private final int nbComments;

	public NewCommentsEvent(int nbComments) {
		this.nbComments = nbComments;
	}

}

/*
 * Plain holder for a question's author name, text and optional target speaker.
 */
package com.valreren.app.model;

/**
 * A question sent to the speakers of an agenda item; speaker is null when it is sent to all.
 */
public class AgendaQuestion {
    public Speaker speaker;
    public String fullName;
    public String body;
}

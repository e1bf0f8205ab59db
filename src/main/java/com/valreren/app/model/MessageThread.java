/*
 * One conversation stored as an ORMLite row with its subject, the other attendee's id, a read flag
 * and the last update time, kept per event by appEventId. read is a Boolean, so a row may hold
 * null as well as true or false. The messages list is not persisted and is empty after a load
 * until something fills it.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;

/**
 * A conversation with another attendee.
 */
@DatabaseTable
public class MessageThread {
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String subject;
    @DatabaseField
    public String attendeeId;
    @DatabaseField
    public Boolean read;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updatedAt;
    @DatabaseField
    public String appEventId;
    /**
     * Not a column: the messages of the last answer about this thread.
     */
    public ArrayList<Message> messages = new ArrayList<Message>();
}

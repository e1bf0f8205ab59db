/*
 * One chat message stored as an ORMLite row, tied to its MessageThread through the indexed
 * threadId column so that a thread's messages can be selected by KEY_THREAD_ID; dateSend is stored
 * as a long of milliseconds.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Message {
    public static final String KEY_THREAD_ID = "threadId";
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField(index = true)
    public String threadId;
    @DatabaseField
    public String senderId;
    @DatabaseField
    public String body;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateSend;
}

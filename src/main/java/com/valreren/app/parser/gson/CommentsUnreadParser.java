/*
 * Gson target whose content stays 0 when the key is absent.
 */
package com.valreren.app.parser.gson;

/**
 * Gson maps the answer directly: "content" is the number of unread comments.
 */
public class CommentsUnreadParser {

	public int content;

}

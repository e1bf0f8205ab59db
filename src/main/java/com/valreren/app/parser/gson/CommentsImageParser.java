/*
 * A plain holder that Gson fills by matching field names to the answer's keys, so content,
 * metadata and next_url must keep exactly those names.
 */
package com.valreren.app.parser.gson;

import com.valreren.app.model.Comment;

import java.util.ArrayList;

/**
 * Gson maps the answer directly: "content" holds the image comments of a page and
 * "metadata.next_url" the next page, null on the last one.
 */
public class CommentsImageParser {

	public ArrayList<Comment> content = new ArrayList<Comment>();
	public Metadata metadata;

	public ArrayList<Comment> getComments() {
		return content;
	}

	public String getNextUrl() {
		// Handles a missing metadata object, in which case no next page is reported.
		return metadata == null ? null : metadata.next_url;
	}

	public static class Metadata {
		public String next_url;
	}
}

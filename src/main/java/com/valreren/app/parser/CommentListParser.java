/*
 * Turns a page of comments into a Comment list and a page count; BaseParser calls parseContent and
 * parseMetadata, and the getters read what they stored.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Comment;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A page of comments: "content" is the comment array and "metadata" holds page_count.
 */
public class CommentListParser extends BaseParser {

	/**
	 * Captures the generic list type so that Gson builds Comment objects rather than maps.
	 */
	private static final Type COMMENTS_TYPE = new TypeToken<ArrayList<Comment>>() {}.getType();

	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private Metadata metadata = new Metadata();

	public CommentListParser(String json, String appEventId) {
		super(json);
	}

	@Override
	protected void parseContent(Object contentObject) {
		// With no content the list stays empty rather than null.
		if (contentObject != null) {
			comments = gson.fromJson(gson.toJson(contentObject), COMMENTS_TYPE);
		}
	}

	@Override
	protected void parseMetadata(Object metadataObject) {
		if (metadataObject != null) {
			Integer pageCount = getIntValue(metadataObject, "page_count");
			// A missing page_count gives 1, the same default Metadata starts with.
			metadata.pageCount = pageCount == null ? 1 : pageCount;
		}
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public class Metadata {
		public int pageCount = 1;
	}
}

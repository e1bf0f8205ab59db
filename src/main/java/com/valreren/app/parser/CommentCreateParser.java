/*
 * Turns the "content" object of a create-comment answer into a Comment when BaseParser passes it
 * in; getComment is null until then.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Comment;

/**
 * The comment just created, in "content".
 */
public class CommentCreateParser extends BaseParser {

	private Comment comment;

	public CommentCreateParser(String json, AppEvent appEvent) {
		super(json);
	}

	@Override
	protected void parseContent(Object contentObject) {
		// The round trip through JSON converts Gson's generic map into a typed Comment.
		comment = gson.fromJson(gson.toJson(contentObject), Comment.class);
	}

	public Comment getComment() {
		return comment;
	}
}

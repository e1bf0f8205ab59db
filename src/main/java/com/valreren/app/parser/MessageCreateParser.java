package com.valreren.app.parser;

/**
 * Answer to a new message or a reply; only its status is read.
 */
public class MessageCreateParser extends BaseParser {

	public MessageCreateParser(String json) {
		super(json);
	}

	@Override
	protected void parseContent(Object contentObject) {
	}
}

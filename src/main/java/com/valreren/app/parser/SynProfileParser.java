/*
 * Builds an Attendee from the "content" map by passing the field reading to
 * Attendee.parseFromLinkedTreeMap; getAttendee is null until BaseParser has called parseContent.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Attendee;
import com.google.gson.internal.LinkedTreeMap;

/**
 * The logged attendee's profile, in "content", with the keys Attendee.parseFromLinkedTreeMap reads
 * (ratings included).
 */
public class SynProfileParser extends BaseParser {

	private Attendee attendee;

	public SynProfileParser(String json) {
		super(json);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void parseContent(Object contentObject) {
		attendee = new Attendee();
		attendee.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) contentObject);
	}

	public Attendee getAttendee() {
		return attendee;
	}
}

/*
 * Turns a content array of event objects into AppEvent entries appended to events, in the order
 * the server sent them. photo and tags are kept as JSON text, version goes through getIntValue and
 * the dates are converted from epoch seconds by getDateValue.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class EventsParser extends BaseParser {

	public ArrayList<AppEvent> events = new ArrayList<AppEvent>();

	public EventsParser(String json) {
		super(json);
	}

	@Override
	protected void parseContent(Object contentObject) {

		ArrayList<?> aux = (ArrayList<?>) contentObject;

		for (Object object : aux) {

			@SuppressWarnings("unchecked")
			LinkedTreeMap<String, Object> item = (LinkedTreeMap<String, Object>) object;

			AppEvent appEvent = new AppEvent();

			appEvent.id = (String) getValue(item, "id");
			appEvent.name = (String) getValue(item, "name");
			appEvent.description = (String) getValue(item, "description");
			appEvent.appLogo = (String) getValue(item, "app_logo");
			// Unlike in AppParser, these booleans skip normalizeData, so an absent key leaves the
			// field null; allowComments is read from the key allows_comments.
			appEvent.showSponsorsOrderedAtHome = (Boolean) getValue(item, "show_sponsors_ordered_at_home");
			appEvent.webLogo = (String) getValue(item, "web_logo");
			appEvent.photo = gson.toJson(getValue(item, "photo"));
			appEvent.webHomePageText = (String) getValue(item, "web_home_page_text");
			appEvent.version = getIntValue(item, "version");
			appEvent.allowComments = (Boolean) getValue(item, "allows_comments");
			appEvent.tags = gson.toJson(getValue(item, "tags"));
			appEvent.dateFrom = getDateValue(item, "date_from");
			appEvent.dateTo = getDateValue(item, "date_to");

			events.add(appEvent);
		}

	}
}

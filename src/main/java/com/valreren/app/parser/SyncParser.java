/*
 * Turns a sync or install payload into typed model lists held in SyncData. The constructor runs
 * BaseParser's parser() at once, which calls parseContent. parseContent builds the AppEvent first
 * and then passes it to the parse method of each item kind, so every item except attendees is
 * parsed against that event. Callers read the result through the public content field.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Video;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

/**
 * Whole content of one event, from the bundled install file or the sync answer:
 * content.data = {"event":{...}, "sections":[...], "tags":[...], "agenda_items":[...], ...}. Each
 * list is optional. Parsed on construction; content stays null when the status is not 200.
 */
public class SyncParser extends BaseParser {

	/**
	 * Filled by parseContent during construction, so it is ready when the constructor returns.
	 */
	public SyncContent content;

	public SyncParser(String json) {
		super(json);
		// Because parsing runs here, a SyncParser is complete as soon as it exists and no separate
		// call is needed.
		parser();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void parseContent(Object contentObject) {
		// Each parse makes a new SyncContent whose SyncData lists start empty, so only keys
		// present in the payload add items.
		content = new SyncContent();
		SyncData data = content.data;
		Object dataObject = getValue(contentObject, "data");

		// The event is parsed before any list because every item parser except Attendee's takes it
		// as an argument.
		data.event = new AppEvent();
		data.event.parse((LinkedTreeMap<String, Object>) getValue(dataObject, "event"));
		AppEvent event = data.event;

		// Every loop follows one pattern: a new model for each array entry, filled from that
		// entry's map and appended in payload order.
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "sections")) {
			Section section = new Section();
			section.parseFromLinkedTreeMap(item, event);
			data.sections.add(section);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "tags")) {
			Tag tag = new Tag();
			tag.parseFromLinkedTreeMap(item, event);
			data.tags.add(tag);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "agenda_items")) {
			AgendaItem agendaItem = new AgendaItem();
			agendaItem.parseFromLinkedTreeMap(item, event);
			data.agendaItems.add(agendaItem);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "speakers")) {
			Speaker speaker = new Speaker();
			speaker.parseFromLinkedTreeMap(item, event);
			data.speakers.add(speaker);
		}
		// Attendees are parsed without the event, unlike the other kinds.
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "attendees")) {
			Attendee attendee = new Attendee();
			attendee.parseFromLinkedTreeMap(item);
			data.attendees.add(attendee);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "sponsors")) {
			Sponsor sponsor = new Sponsor();
			sponsor.parseFromLinkedTreeMap(item, event);
			data.sponsors.add(sponsor);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "exhibitors")) {
			Exhibitor exhibitor = new Exhibitor();
			exhibitor.parseFromLinkedTreeMap(item, event);
			data.exhibitors.add(exhibitor);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "generic_items")) {
			GenericItem genericItem = new GenericItem();
			genericItem.parseFromLinkedTreeMap(item, event);
			data.genericItems.add(genericItem);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "documents")) {
			Document document = new Document();
			document.parseFromLinkedTreeMap(item, event);
			data.documents.add(document);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "maps")) {
			Map map = new Map();
			map.parseFromLinkedTreeMap(item, event);
			data.maps.add(map);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "notifications")) {
			Notification notification = new Notification();
			notification.parseFromLinkedTreeMap(item, event);
			data.notifications.add(notification);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "videos")) {
			Video video = new Video();
			video.parseFromLinkedTreeMap(item, event);
			data.videos.add(video);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "social_media")) {
			SocialMedia socialMedia = new SocialMedia();
			socialMedia.parseFromLinkedTreeMap(item, event);
			data.socialMedia.add(socialMedia);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "pages")) {
			Page page = new Page();
			page.parseFromLinkedTreeMap(item, event);
			data.pages.add(page);
		}
		for (LinkedTreeMap<String, Object> item : getItems(dataObject, "surveys")) {
			Survey survey = new Survey();
			survey.parseFromLinkedTreeMap(item, event);
			data.surveys.add(survey);
		}
	}

	/**
	 * The objects of the array under key; empty when the key is missing.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<LinkedTreeMap<String, Object>> getItems(Object dataObject, String key) {
		// A present value is cast without a check, so the loops expect an array whose entries are
		// JSON objects.
		Object items = getValue(dataObject, key);
		// A new empty list lets callers loop without a null check; for example, a payload without
		// "videos" leaves data.videos empty.
		return items == null ? new ArrayList<LinkedTreeMap<String, Object>>() : (ArrayList<LinkedTreeMap<String, Object>>) items;
	}

	/**
	 * Created with its SyncData already in place, so data is never null.
	 */
	public class SyncContent {
		public SyncData data = new SyncData();
	}

	/**
	 * One list for each payload array, each starting empty; event stays null until parseContent
	 * sets it.
	 */
	public class SyncData {
		public AppEvent event;
		public ArrayList<Section> sections = new ArrayList<Section>();
		public ArrayList<Tag> tags = new ArrayList<Tag>();
		public ArrayList<AgendaItem> agendaItems = new ArrayList<AgendaItem>();
		public ArrayList<Speaker> speakers = new ArrayList<Speaker>();
		public ArrayList<Attendee> attendees = new ArrayList<Attendee>();
		public ArrayList<Sponsor> sponsors = new ArrayList<Sponsor>();
		public ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
		public ArrayList<GenericItem> genericItems = new ArrayList<GenericItem>();
		public ArrayList<Document> documents = new ArrayList<Document>();
		public ArrayList<Map> maps = new ArrayList<Map>();
		public ArrayList<Notification> notifications = new ArrayList<Notification>();
		public ArrayList<Video> videos = new ArrayList<Video>();
		public ArrayList<SocialMedia> socialMedia = new ArrayList<SocialMedia>();
		public ArrayList<Page> pages = new ArrayList<Page>();
		public ArrayList<Survey> surveys = new ArrayList<Survey>();
	}
}

/*
 * Persists an event attendee through ORMLite. Nested parts (photo, tags, social networks, custom
 * data, other services) are stored as JSON text columns and decoded on demand into Photo,
 * SocialNet and OtherServiceExternalObject values. An instance is filled from one of three
 * sources: a Gson LinkedTreeMap (parseFromLinkedTreeMap), a database Cursor (parseFromCursor) or
 * an AttendeeListParser.Attendee (fromAttendeeParsed). Only the LinkedTreeMap path fills ratings,
 * otherServices and isExternal. Tag names come from the TagAttendee foreign collection, optionally
 * limited to one event, and are handed to BaseDocument through the inherited tagsArrayList.
 */
package com.valreren.app.model;

import android.database.Cursor;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Rating;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.parser.gson.AttendeeListParser;
import com.valreren.app.utils.algorithm.AeSimpleSHA1;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Attendee extends BaseDocument implements IdInterface, Serializable {

    /**
     * Primary key stored in the "_id" column, which is the name parseFromCursor reads it back
     * from.
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    /**
     * Raw photo JSON that getPhotoObject decodes into photoObject on every call.
     */
    @DatabaseField
    //json
    public String photo;
    /**
     * A single Photo reused and overwritten by each getPhotoObject call, so every caller shares
     * the same instance.
     */
    protected Photo photoObject = new Photo();
    @DatabaseField
    public String title;
    @DatabaseField
    public String bio;
    @DatabaseField
    public String url;
    @DatabaseField
    public String email;
    /**
     * Raw tags JSON, returned by getTags for BaseDocument.
     */
    @DatabaseField
    //json array
    public String tags;
    @DatabaseField
    // json array
    public String socialNets;
    /**
     * Cache built on the first getSocialNetsObject call and not rebuilt if socialNets or url
     * change later.
     */
    protected ArrayList<SocialNet> socialNetsArrayObject;
    @DatabaseField
    public Boolean hasLogged;
    @DatabaseField
    public String company;
    @DatabaseField
    //json
    public String customData;
    /**
     * Filled by ORMLite from TagAttendee rows that refer to this attendee; both getTagsObject
     * overloads read their tag names from it.
     */
    @ForeignCollectionField
    private ForeignCollection<TagAttendee> tagAttendees;
    /**
     * Stored as a long count of milliseconds (DATE_LONG).
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updatedAt;
    /**
     * Not a database column: only parseFromLinkedTreeMap fills it, keyed by the rated object's id.
     */
    public HashMap<String, Rating> ratings = new HashMap<String, Rating>();
    /**
     * Not persisted; set by parseFromLinkedTreeMap and fromAttendeeParsed.
     */
    ArrayList<String> eventsToAssist = new ArrayList<String>();
    public static final String KEY_TITLE = "title";
    public static final String KEY_NAME = "name";
    public static final String KEY_HAS_LOGGED = "hasLogged";
    public static final String KEY_UPDATED_AT = "updatedAt";
    /**
     * Neither isExternal nor otherServices is a database column, and only parseFromLinkedTreeMap
     * sets them; otherServices holds the JSON text that getOtherServiceExternalObject reads.
     */
    public Boolean isExternal;
    public String otherServices;
    // Reparsed from otherServices on each use, so it is not serialized with the attendee.
    public transient OtherServiceExternalObject otherServiceExternalObject;

    /**
     * Repopulates the shared Photo on each call; when photo holds no photo object, Photo keeps the
     * sizes from the previous call.
     */
    public Photo getPhotoObject() {
        photoObject.populate(photo);
        return photoObject;
    }

    /**
     * Decodes socialNets once. When url holds non-blank text, a "web" entry for it goes in at
     * index 0, so the web link comes first and findSocialNet can match it by icon. Example: url "
     * " is empty after trim and adds nothing.
     */
    public ArrayList<SocialNet> getSocialNetsObject() {
        if (socialNetsArrayObject == null) {
            socialNetsArrayObject = SocialNet.populateSocialNets(socialNets);
            if (this.url != null && this.url.trim().length() > 0) {
                socialNetsArrayObject.add(0, getSocialNetUrl());
            }
        }
        return socialNetsArrayObject;
    }

    private SocialNet getSocialNetUrl() {
        SocialNet socialNet = new SocialNet();
        socialNet.icon = "web";
        socialNet.url = this.url;
        return socialNet;
    }

    private SocialNet getSocialNetEmail() {
        SocialNet socialNet = new SocialNet();
        socialNet.icon = "email";
        socialNet.url = this.email;
        return socialNet;
    }

    @Override
    protected String getTags() {
        return tags;
    }

    /**
     * Reads server data that Gson has already parsed into maps. Server keys are snake_case
     * (social_nets, updated_at, has_logged). Nested values (photo, tags, social nets, other
     * services, custom data) are kept as JSON text through getValueJson.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.name = (String) BaseParser.getValue(item, "name");
        this.photo = BaseParser.getValueJson(item,"photo" );
        this.title = (String) BaseParser.getValue(item, "title");
        this.email = (String) BaseParser.getValue(item, "email");
        this.bio = (String) BaseParser.getValue(item, "bio");
        this.url = (String) BaseParser.getValue(item, "url");
        this.tags = BaseParser.getValueJson(item, "tags");
        this.socialNets = BaseParser.getValueJson(item, "social_nets");
        this.updatedAt = BaseParser.getDateValue(item, "updated_at");
        this.hasLogged = BaseParser.getBoolean(item, "has_logged");
        this.otherServices = BaseParser.getValueJson(item, "other_services");
        this.isExternal = BaseParser.getBoolean(item, "is_external");

        hasLogged = BaseParser.getBoolean(item, "has_logged");
        // Blank company text, e.g. "  ", is stored as null, as in the other two fill paths, so
        // equals and hashCode treat blank and missing alike.
        String aux = (String) BaseParser.getValue(item, "company");
        if (aux != null && aux.trim().length() > 0) {
            this.company = aux;
        } else {
            this.company = null;

        }
        this.customData = BaseParser.getValueJson(item, "custom_data");

        Object eventsToAssist = BaseParser.getValue(item, "events_to_assist");
        ArrayList<Object> ratings = (ArrayList<Object>) BaseParser.getValue(item, "ratings");

        // Without events_to_assist the current list is kept, not cleared.
        if (eventsToAssist != null) {
            this.eventsToAssist = (ArrayList<String>) eventsToAssist;
        }

        // Entries go into the existing map, which is not cleared here, so a repeated object_id
        // keeps the last rating. The value is read as an int and widened to Float, e.g. 4 becomes
        // 4.0f.
        if (ratings != null) {
            for (Object rating : ratings) {
                Rating ratingObject = new Rating();
                ratingObject.object_id = (String) BaseParser.getValue(rating, "object_id");
                ratingObject.object_type = (String) BaseParser.getValue(rating, "object_type");
                ratingObject.value = Float.valueOf(BaseParser.getIntValue(rating, "value"));
                this.ratings.put(ratingObject.object_id, ratingObject);
            }
        }

    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Returns the two image sizes to fetch; an entry is null when the photo JSON lacks that size.
     */
    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> urls = new ArrayList<String>();
        Photo photo = getPhotoObject();
        urls.add(photo.detailBig);
        urls.add(photo.listUncropped);
        return urls;
    }

    public String getSocialNetTwitter() {
        return findSocialNet("twitter");
    }

    public String getSocialNetLInkedin() {
        return findSocialNet("linkedin");
    }

    public String getSocialNetFacebook() {
        return findSocialNet("facebook");
    }

    public String getSocialNetGooglePlus() {
        return findSocialNet("google_plus");
    }

    public String getSocialNetYoutube() {
        return findSocialNet("youtube");
    }

    public String getSocialNetOther() {
        return findSocialNet("other");
    }

    /**
     * Returns the url of the first entry whose icon equals type, or null when none does; the list
     * searched includes the "web" entry built from url.
     */
    private String findSocialNet(String type) {
        String url = null;
        for (SocialNet socialNet : getSocialNetsObject()) {
            if (socialNet.icon.equals(type)) {
                url = socialNet.url;
                break;
            }
        }
        return url;
    }

    public ArrayList<String> getEventsToAssist() {
        return eventsToAssist;
    }

    /**
     * Reads back a row written by ORMLite, so column names are the Java field names (socialNets,
     * customData, hasLogged, updatedAt), not the server keys. ratings, eventsToAssist,
     * otherServices and isExternal are not columns and are left as they are.
     */
    public void parseFromCursor(Cursor cursor) {
        this.id = BaseParser.getString(cursor, "_id");
        this.name = BaseParser.getString(cursor, "name");
        this.photo = BaseParser.getValueJson(cursor,"photo" );
        this.title = BaseParser.getString(cursor, "title");
        this.email = BaseParser.getString(cursor, "email");
        this.bio = BaseParser.getString(cursor, "bio");
        this.url = BaseParser.getString(cursor, "url");
        this.tags = BaseParser.getValueJson(cursor, "tags");
        this.socialNets = BaseParser.getValueJson(cursor, "socialNets");
        this.hasLogged = BaseParser.getBoolean(cursor, KEY_HAS_LOGGED);
        this.updatedAt = BaseParser.getDateValue(cursor, KEY_UPDATED_AT);

        String aux = BaseParser.getString(cursor, "company");
        if (aux != null && aux.trim().length() > 0) {
            this.company = aux;
        } else {
            this.company = null;

        }
        this.customData = BaseParser.getValueJson(cursor, "customData");


    }

    /**
     * Compares the twelve persisted text and flag fields. updatedAt, ratings, eventsToAssist,
     * isExternal and otherServices are ignored, so two attendees that differ only in those fields
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attendee attendee = (Attendee) o;

        if (bio != null ? !bio.equals(attendee.bio) : attendee.bio != null) return false;
        if (email != null ? !email.equals(attendee.email) : attendee.email != null) return false;
        if (id != null ? !id.equals(attendee.id) : attendee.id != null) return false;
        if (name != null ? !name.equals(attendee.name) : attendee.name != null) return false;
        if (photo != null ? !photo.equals(attendee.photo) : attendee.photo != null) return false;
        if (socialNets != null ? !socialNets.equals(attendee.socialNets) : attendee.socialNets != null)
            return false;
        if (tags != null ? !tags.equals(attendee.tags) : attendee.tags != null) return false;
        if (title != null ? !title.equals(attendee.title) : attendee.title != null) return false;
        if (url != null ? !url.equals(attendee.url) : attendee.url != null) return false;
        if (company != null ? !company.equals(attendee.company) : attendee.company != null)
            return false;
        if (customData != null ? !customData.equals(attendee.customData) : attendee.customData != null)
            return false;
        if (hasLogged != null ? !hasLogged.equals(attendee.hasLogged) : attendee.hasLogged != null)
            return false;

        return true;
    }

    /**
     * Uses the same twelve fields as equals, so equal attendees get the same hash.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (bio != null ? bio.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        result = 31 * result + (socialNets != null ? socialNets.hashCode() : 0);
        result = 31 * result + (company != null ? company.hashCode() : 0);
        result = 31 * result + (customData != null ? customData.hashCode() : 0);
        result = 31 * result + (hasLogged != null ? hasLogged.hashCode() : 0);
        return result;
    }

    /**
     * Copies a Gson-typed attendee and turns its nested parts back into JSON text, so every fill
     * path stores the same column format; Gson writes a null part as the text "null".
     */
    public void fromAttendeeParsed(AttendeeListParser.Attendee attendeeParsed) {
        Gson gson = new Gson();
        this.id = attendeeParsed.id;
        this.name = attendeeParsed.name;
        this.photo = gson.toJson(attendeeParsed.photo);
        this.title = attendeeParsed.title;
        this.email = attendeeParsed.email;
        this.bio = attendeeParsed.bio;
        this.url = attendeeParsed.url;
        this.hasLogged = attendeeParsed.has_logged;
        String aux = attendeeParsed.company;
        if (aux != null && aux.trim().length() > 0) {
            this.company = aux;
        } else {
            this.company = null;

        }
        this.customData = gson.toJson(attendeeParsed.custom_data);
        this.tags = gson.toJson(attendeeParsed.tags);
        this.socialNets = gson.toJson(attendeeParsed.social_nets);
        this.eventsToAssist = attendeeParsed.events_to_assist;
        // updated_at is in seconds and Date takes milliseconds, so 1500 becomes 1500000. When
        // updated_at is absent, updatedAt is left unchanged.
        if (attendeeParsed.updated_at != null) {
            this.updatedAt = new Date(attendeeParsed.updated_at.longValue() * 1000L);
        }
    }

    /**
     * Retorna los tags del attendee, pero esto retornará todos los tags, sean o no del evento actual
     */
    @Override
    public ArrayList<String> getTagsObject() {
        // Rebuilds the inherited tagsArrayList from the whole foreign collection, then returns
        // what BaseDocument's getTagsObject gives.
        tagsArrayList = new ArrayList<>();
        for (TagAttendee tagAttendee : getTagAttendees()) {
            tagsArrayList.add(tagAttendee.getTag().getName());
        }
        return super.getTagsObject();
    }

    public ForeignCollection<TagAttendee> getTagAttendees() {
        return tagAttendees;
    }

    /**
     * Works like getTagsObject() but keeps only tags whose app event id equals currentAppEvent.id;
     * a tag belonging to another event is skipped.
     */
    public ArrayList<String> getTagsObject(AppEvent currentAppEvent) {
        tagsArrayList = new ArrayList<>();
        for (TagAttendee tagAttendee : getTagAttendees()) {
            Tag tag = tagAttendee.getTag();
            if(tag.getAppEventId().equals(currentAppEvent.id)) {
                tagsArrayList.add(tag.getName());
            }
        }
        return super.getTagsObject();
    }

    /**
     * Reparses otherServices on each call; null when there are none. getString throws when
     * "linkedin" is absent, giving null here, yet otherServiceExternalObject already holds a fresh
     * object with linkedin null.
     */
    public OtherServiceExternalObject getOtherServiceExternalObject() {
        OtherServiceExternalObject result;
        if (otherServices == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(otherServices);
            otherServiceExternalObject = new OtherServiceExternalObject();
            otherServiceExternalObject.linkedin = jsonObject.getString("linkedin");
            result = otherServiceExternalObject;
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * "linkedin" is the only external service type recognised; null when otherServices has none.
     */
    public String getOtherServiceExternalType() {
        OtherServiceExternalObject object = getOtherServiceExternalObject();
        if(object != null && object.linkedin != null) {
            return "linkedin";
        }
        return null;
    }

    /**
     * SHA-1 of the external id joined to a fixed suffix; returns null with no external id or if
     * hashing throws.
     */
    public String getOtherServiceHash() {
        OtherServiceExternalObject object = getOtherServiceExternalObject();
        if (object == null) {
            return null;
        }
        try {
            // The hash input is the text of getId() followed directly by the fixed suffix, with no
            // separator.
            return AeSimpleSHA1.SHA1(object.getId() + "YOUR_HASH_SALT");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inner (non-static) class holding the external service id; linkedin is its only one, and
     * getId returns it or null.
     */
    public class OtherServiceExternalObject {
        public String linkedin;

        public String getId() {
            if(linkedin != null) {
                return linkedin;
            }
            return null;
        }

    }

}

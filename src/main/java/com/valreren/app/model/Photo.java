package com.valreren.app.model;

import com.valreren.app.parser.gson.AttendeeListParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URLs of one image in several sizes, keyed by the TYPE_ names.
 */
public class Photo implements Serializable{

        public static final String TYPE_REAL = "real";
        public static final String TYPE_LIST = "list";
        public static final String TYPE_DETAIL_BIG = "detail_big";
        public static final String TYPE_LIST_UNCROPPED = "list_uncropped";
        public static final String TYPE_DETAIL_MEDIUM_RECT = "detail_medium_rect";
        public static final String TYPE_DETAIL_MEDIUM = "detail_medium";
        public static final String TYPE_DETAIL_SMALL = "detail_small";
        public static final String TYPE_DETAIL_CAROUSEL = "detail_carousel";

        public  String real;
        public  String list;
        public  String detailBig;
        public  String detailMedium;
        public  String detailMediumRect;
        public  String detailSmall;
        public  String detailCarousel;
        public  String listUncropped;

        /**
         * org.json getString throws on any missing key, so one absent size sends the whole object
         * to the Gson pass, where absent keys just stay null. Sizes set before the throw are
         * overwritten there. If Gson also fails, or finds no photo, the previous values remain.
         */
        public void populate(String json) {
            try {
                JSONObject object =  new JSONObject(json);
                this.real = object.getString(TYPE_REAL);
                this.list = object.getString(TYPE_LIST);
                this.detailBig = object.getString(TYPE_DETAIL_BIG);
                this.detailMedium = object.getString(TYPE_DETAIL_MEDIUM);
                this.detailMediumRect = object.getString(TYPE_DETAIL_MEDIUM_RECT);
                this.detailSmall = object.getString(TYPE_DETAIL_SMALL);
                this.detailCarousel = object.getString(TYPE_DETAIL_CAROUSEL);
                this.listUncropped = object.getString(TYPE_LIST_UNCROPPED);

            } catch (JSONException e) {
                try{
                    Gson gson = new Gson();
                    AttendeeListParser.Attendee.Photo attendeePhoto = gson.fromJson(json, AttendeeListParser.Attendee.Photo.class);
                    // No photo ("null" or an empty text) gives no object: the previous values remain.
                    if (attendeePhoto == null) {
                        return;
                    }
                    this.real = attendeePhoto.real;
                    this.list = attendeePhoto.list;
                    this.detailBig = attendeePhoto.detail_big;
                    this.detailMedium = attendeePhoto.detail_medium;
                    this.detailMediumRect = attendeePhoto.detail_medium_rect;
                    this.detailSmall = attendeePhoto.detail_small;
                    this.detailCarousel = attendeePhoto.detail_carousel;
                    this.listUncropped = attendeePhoto.list_uncropped;
                }catch (JsonSyntaxException e2) {
                    e2.printStackTrace();
                }
            }

        }
    }

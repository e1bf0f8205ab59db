/*
 * Gson-mapped wall comment whose snake_case JSON keys are bound to camelCase fields by
 * SerializedName.
 */
package com.valreren.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A comment of the wall, as the API sends it: text, image or both, with its author. created_at is
 * in epoch seconds.
 */
public class Comment {

	public String body;
	public String image;
	@SerializedName("created_at")
	public Long createdAt;
	@SerializedName("author_name")
	public String authorName;
	@SerializedName("author_photo")
	public String authorPhoto;

	public String getImageUrl() {
		return image;
	}

	public Date getDate() {
		// Seconds become milliseconds, e.g. 90 becomes 90000, and a missing timestamp gives a null
		// date.
		return createdAt == null ? null : new Date(createdAt * 1000L);
	}

}

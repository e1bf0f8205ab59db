/*
 * Sends a user's rating of one object within an event to the server, then records the same rating
 * on the locally saved user. doAction posts with the global access token and returns a
 * CreateRatingEvent. getAction returns the code the listener uses to tell this result apart from
 * other tasks.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.CreateRatingEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.model.base.Rating;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateRatingTask extends ApiTask
{
	AppEvent appEvent;
	Ratingable ratingable;
	/**
	 * Boxed from the constructor's float.
	 */
	Float value;

	public CreateRatingTask(ApiTaskListener listener, AppEvent appEvent, Ratingable ratingable, float value)
	{
		super(listener);
		this.appEvent = appEvent;
		this.ratingable = ratingable;
		this.value = value;
	}

	@Override
	protected Object doAction() throws ApiException, IOException
	{
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		List<NameValuePair> dataList = valrerenContext.getBasicData(appEvent);
		dataList.add(new BasicNameValuePair("object_id", ratingable.getRatinableId()));
		dataList.add(new BasicNameValuePair("object_type", ratingable.getRatingableObjectType()));
		// String.valueOf on a Float gives its decimal form, e.g. 4.0f becomes "4.0".
		dataList.add(new BasicNameValuePair("value", String.valueOf(value)));
		String url = String.format("/api/rating/%s/create", appEvent.id);
		// If this post throws, the method stops here, so the local rating is written only after
		// the server call returns.
		token.postResource(client, token, url, dataList);
		User user = valrerenContext.getUserManager().getUser();
		// A plain Rating (Gson saves an anonymous subclass as null). Keyed by object id, so rating
		// the same object again replaces the earlier local entry.
		Rating rating = new Rating();
		rating.object_id = ratingable.getRatinableId();
		rating.object_type = ratingable.getRatingableObjectType();
		rating.value = value;
		user.getAttendee().ratings.put(rating.object_id, rating);
		valrerenContext.getUserManager().saveUser(user);
		return new CreateRatingEvent();
	}

	@Override
	protected Integer getAction()
	{
		return ApiTaskFragment.ACTION_RATING_CREATE;
	}

}

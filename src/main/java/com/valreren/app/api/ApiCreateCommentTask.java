/*
 * Posts a new comment on an event or on one of its agenda items, with optional text and an
 * optional image. The image file is read and sent as Base64 data along with its MIME type. The
 * server reply is parsed by CommentCreateParser with the event, and that parser is the task's
 * result.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentCreateParser;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCreateCommentTask extends ApiTask {

	/**
	 * Optional; null sends no image fields.
	 */
	File image;
	/**
	 * Optional; null sends no comment[body] field, so a comment may consist of an image only.
	 */
	String body;
	String agendaId;
	AppEvent appEvent;

	public ApiCreateCommentTask(ApiTaskListener listener, AppEvent currentAppEvent, String body, String agendaId, File image) {

		super(listener);
		appEvent = currentAppEvent;
		this.body = body;
		this.agendaId = agendaId;
		this.image = image;

	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		String url;
		List<NameValuePair> data = valrerenContext.getBasicData(appEvent);

		if (body != null) {
			// Field names follow the comment[...] form, nested for the image as
			// comment[image][data] and comment[image][mime_type].
			data.add(new BasicNameValuePair("comment[body]", body));
		}

		// If encoding the image throws, the comment is not posted and the caller hears of the
		// failure.
		try {
			if (image != null) {
				data.add(new BasicNameValuePair("comment[image][data]", FileUtils.fileToBase64(image)));
				// The MIME type is taken from the file's absolute path.
				data.add(new BasicNameValuePair("comment[image][mime_type]", Tools.getMimeType(image.getAbsolutePath())));
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		// agendaId picks the two-argument path; otherwise only the event id is used.
		if (agendaId != null) {
			url = String.format(ApiConst.URL_COMMENT_CREATE_AGENDA, appEvent.id, agendaId);
		} else {
			url = String.format(ApiConst.URL_COMMENT_CREATE, appEvent.id);
		}

		String commentCreateResponse = token.postResource(client, token, url, data);

		// Parseo...
		CommentCreateParser commentCreateParser = new CommentCreateParser(commentCreateResponse, appEvent);
		commentCreateParser.parser();

		return commentCreateParser;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_COMMENT_CREATE;
	}

}

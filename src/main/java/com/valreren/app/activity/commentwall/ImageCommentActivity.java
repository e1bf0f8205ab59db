/*
 * The launching intent must carry a Uri extra under URI. The activity shows a size-bounded preview
 * of that image, reusing the app-wide image cache, and hands the image and the typed text back to
 * the caller through setResult.
 */
package com.valreren.app.activity.commentwall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.utils.BitmapTools;

/**
 * Preview of a picked image with a text box. Send returns RESULT_OK with the image Uri as data and
 * the text as TEXT.
 */
public class ImageCommentActivity extends ValrerenActionBarActivity {

	public static final String URI = "com.valreren.app.activity.commentwall.URI";
	public static final String TEXT = "com.valreren.app.activity.commentwall.TEXT";

	/**
	 * Upper bound passed to BitmapTools.getBitmapMaxSizeFromPath when decoding the preview.
	 */
	private static final int PREVIEW_SIZE = 300000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_comment);
		final Uri uri = getIntent().getParcelableExtra(URI);
		// The preview is cached under the Uri path; the wall evicts that key before opening this
		// screen, so a new image is decoded again.
		Bitmap preview = valrerenContext.getImageCache().get(uri.getPath());
		if (preview == null) {
			preview = BitmapTools.getBitmapMaxSizeFromPath(getContentResolver(), uri, PREVIEW_SIZE);
			// A failed decode yields null. Null is not cached, so the next open tries the decode
			// again, and the ImageView is given null and shows no image.
			if (preview != null) {
				valrerenContext.getImageCache().put(uri.getPath(), preview);
			}
		}
		((ImageView) findViewById(R.id.image)).setImageBitmap(preview);
		// Read inside the click listener, so the text is taken at the moment Send is pressed, not
		// when the screen opens.
		final EditText text = (EditText) findViewById(R.id.text);
		findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The Uri goes back as the intent data, not under URI, so the caller reads it with
				// getData.
				data.setData(uri);
				data.putExtra(TEXT, text.getText().toString());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
}

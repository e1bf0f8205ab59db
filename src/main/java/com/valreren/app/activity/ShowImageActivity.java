/*
 * Shows one image full screen with pinch zoom, plus an optional date and linked caption, all read
 * from the starting intent. The METHOD extra picks the loader: METHOD_PICASSO loads the URL
 * through a Picasso instance built for this screen, and any other value uses ImageDownloader with
 * the current event and the photo manager's show-image config. Each loader updates the zoom
 * attacher once the image arrives, and onDestroy shuts the screen's Picasso instance down.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.utils.ImageDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImageActivity extends ActionBarActivity {

	public static final String URL = "url";
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	
	ImageView imageView;

	// Built for this screen alone, so its threads are stopped when the screen is destroyed.
	Picasso screenPicasso;

	/**
	 * Intent extra holding the loader choice; when absent it reads as 0, which takes the default
	 * branch.
	 */
	public static final String METHOD = "com.valreren.app.activity.METHOD";
	public static final int METHOD_PICASSO = 1;
	
	public static final String EXTRA_TIMESTAMP = "com.valreren.app.activity.ShowImageActivity.EXTRA_TIMESTAMP";
	public static final String EXTRA_TEXT = "com.valreren.app.activity.ShowImageActivity.EXTRA_TEXT";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_show_image);
		
		final String url = getIntent().getStringExtra(URL);
		int method = getIntent().getIntExtra(METHOD, 0);
		
		imageView = (ImageView) findViewById(R.id.image);
		// The attacher adds zoom and pan to the image view and must be updated whenever the
		// drawable changes so its scaling matches the new image.
		final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
		
		TextView dateTexView = (TextView) findViewById(R.id.date);
		// Milliseconds since the epoch, as taken by new Date(long); 0 or a missing extra keeps the
		// date hidden.
		long date = getIntent().getLongExtra(EXTRA_TIMESTAMP, 0);
		
		if(date != 0){
			dateTexView.setVisibility(View.VISIBLE);
			dateTexView.setText(DateHelper.formatDate(new Date(date),"MMMM dd, y kk:mm",false));
		}
		
		TextView textView = (TextView)findViewById(R.id.text);
		String text = getIntent().getStringExtra(EXTRA_TEXT);
		
		// Null and empty text both leave the caption hidden; web, email, phone and map links in it
		// become clickable.
		if(text != null && !text.equals("")){
			textView.setText(text);
			Linkify.addLinks(textView, Linkify.ALL);
			textView.setVisibility(View.VISIBLE);
		}
		
		switch (method) {
		case METHOD_PICASSO:
			Picasso.Builder picasso = new Picasso.Builder(this); 
			
			picasso.addRequestHandler(new RequestHandler() {
	            @Override
	            public boolean canHandleRequest(Request data) {
	                return false;
	            }

	            @Override
	            public Result load(Request request, int networkPolicy) throws IOException {
	                return null;
	            }
	        });
	
			screenPicasso = picasso.build();
			screenPicasso.load(url)
			.placeholder(R.drawable.ic_no_image)
			.into(imageView, new com.squareup.picasso.Callback() {
						
				@Override
				public void onSuccess() {
					// Recomputes zoom bounds for the loaded bitmap, which replaces the
					// placeholder.
					mAttacher.update();
				}		
				@Override
				public void onError() {
	
				}
			});
			break;
	
		default:
			new ImageDownloader().download(url, imageView, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getShowImageConfig(), new Runnable() {
				
				@Override
				public void run() {
					mAttacher.update();				
				}
			});
		}
		

		// Sets up the attacher for whatever the view holds now, before either loader has finished.
		mAttacher.update();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (screenPicasso != null) {
			screenPicasso.shutdown();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
	
		switch (item.getItemId()) {
	
		// The up arrow acts like the back button.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
	
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
	
		return result;
	}

}

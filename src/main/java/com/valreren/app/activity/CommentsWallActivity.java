/*
 * Shows the comment wall for the current event, optionally limited to one agenda item. It lets the
 * user post text or photo comments and polls for new ones with a growing delay. onResume loads
 * page 1 through apiTaskFragment, and the more button asks for later page numbers; results come
 * back in processTaskFinish, which fills the adapter and tracks whether more pages exist. A
 * self-reposting Runnable calls checkNewComments, whose answers land in CheckCommentsListener. A
 * photo goes from the add-photo dialog's pick, through ImageCommentActivity, to processImage,
 * which saves it and sends it with the comment. lastCheck is shared by all three result paths as
 * the start time for the next poll.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.activity.commentwall.AddPhotoDialogFragment;
import com.valreren.app.activity.commentwall.GalleryCommentsActivity;
import com.valreren.app.activity.commentwall.ImageCommentActivity;
import com.valreren.app.adapter.CommentsListAdapter;
import com.valreren.app.api.ApiCommentsNewCommentsTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Section;
import com.valreren.app.parser.CommentCreateParser;
import com.valreren.app.parser.CommentListParser;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ExifTools;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.valreren.app.utils.image.ImageConfig;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class CommentsWallActivity extends ValrerenDrawerActivity implements  AddPhotoDialogFragment.Removable {


	/**
	 * Intent extra key for the agenda id; its value goes with every list and send request and is
	 * handed on to the gallery screen.
	 */
	public static final String AGENDA_ID = "agenda_id";
	
	private static final int SIZE = 250;
	
	/**
	 * Bundle key under which hasImageForSend survives recreation.
	 */
	private static final String HAS_IMAGE_FOR_SEND = "HAS_IMAGE_FOR_SEND";

	private static final int IMAGE_MAX_SIZE = 300000;

	/**
	 * Fixed file name for the outgoing photo, so each new photo overwrites the last one; this is
	 * why cached previews keyed on its hash are evicted in processImage.
	 */
	private static final String MESSAGE_IMAGE = "message_image.jpg";

	/**
	 * Request code for the ImageCommentActivity result; any other code that comes back with
	 * RESULT_OK is treated as a freshly picked image.
	 */
	private static final int SELECT_IMAGE_COMMENT = 100;

	private static final String TAG_ADD_PHOTO = "add_photo_message";

	private static final String TAG_CREATE_PHOTO_MESSAGE = "create_photo_message";
	
	/**
	 * Read from the inherited context while the activity is being constructed, before onCreate
	 * runs.
	 */
	PhotoManager photoManager = valrerenContext.getPhotoManager();

	ListView commentsListView;
	ImageView addImagebutton;
	View moreCommentsButton;
	
	Button newCommentButton;
	EditText newCommentTextEdit;
	
	CommentsListAdapter commentsListAdapter;
	
	CommentListParser commentListParser;
	CommentCreateParser commentCreateParser;
	
	String agendaId;

	File filephoto;
	Boolean hasImageForSend = false;

	/**
	 * 1-based page of the comment list; the more button raises it before asking, and a failed page
	 * request lowers it again.
	 */
	Integer page = 1;
	
	CheckCommentsListener checkCommentsListener = new CheckCommentsListener();
	/**
	 * Reference time passed to each poll; it is set when a poll is sent and after every successful
	 * result.
	 */
	Date lastCheck;
	Boolean noMoreOldComments = false;
	
	/**
	 * Polling backoff in milliseconds: the delay doubles after each empty poll and is capped at
	 * maxInterval, e.g. 2000, 4000, ... 256000, then 300000 because 512000 exceeds the cap.
	 */
	Long minInterval = 1000L;
	Long maxInterval = 300000L;
	Long checkInterval = minInterval;
	Integer lastNbCommentsReceived = 0;
	Boolean firstLoad = false;
	/**
	 * Makes the very first run of mHandlerTask only schedule the chain without polling, since
	 * onResume already loads the full list; it is never set back to true.
	 */
	Boolean checkNewFirstNotRun = true;
	
	Handler handler = new Handler();

	/**
	 * Recibe el intervalo de espera para chequear comentarios nuevos.
	 */
	private long getInterval() {
		// Has a side effect: each call moves checkInterval one step, resetting it to 1000 after a
		// poll that returned comments and doubling it otherwise, so call it once per scheduling.
		if(lastNbCommentsReceived > 0) {
			this.checkInterval = minInterval;
		} else {
			this.checkInterval = checkInterval*2 >  maxInterval ?  maxInterval : checkInterval*2;
		}
		return checkInterval;
	}

	/**
	 * Comprueba si existen comentarios nuevos
	 */
	private void checkNewComments() {
		if(valrerenContext.getCurrentAppEvent() != null) {
			// The task asks for comments newer than lastCheck; its result goes to
			// CheckCommentsListener, not to processTaskFinish.
			ApiCommentsNewCommentsTask apiCommentsNewCommentsTask = new ApiCommentsNewCommentsTask(checkCommentsListener, valrerenContext.getCurrentAppEvent() , lastCheck);
			apiCommentsNewCommentsTask.execute();
		}
		
		// Updated as soon as the request goes out, even when there is no current event.
		lastCheck = new Date(); // for next query 
	}

	
	
	
	// Programo handler ...
	Runnable mHandlerTask = new Runnable()
	{
	     @Override 
	     public void run() {
	    	 
	    	 if(checkNewFirstNotRun) {
	    		 checkNewFirstNotRun = false;
	    	 } else {

	    		 // Skips the poll while another API task (page load or send) is running, but still
	    		 // reschedules below.
	    		 if(!apiTaskFragment.isTaskRunning()) {
		    		 checkNewComments();
	    		 }
	    	 }
	         // Reposting itself keeps the poll chain alive until onStop removes it.
	         handler.postDelayed(mHandlerTask,  getInterval());
	     }
	};
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Polling starts only when a connection exists; the photo button is refreshed either way.
		if(this.existsConnectionOrAlertUser()) {
			// A resume with no stop in between still has its chain posted; it is restarted, not doubled.
			handler.removeCallbacks(mHandlerTask);
			// Running directly rather than posting makes the first poll after the skipped run
			// happen right away on resume.
			mHandlerTask.run();
		}
		initPhoto();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(mHandlerTask);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Opening the wall counts as reading every comment, so the unread count is cleared before
		// the UI is built.
		valrerenContext.setLastCheckComments(new Date().getTime());
		valrerenContext.setNbUnreadComments(0);
		super.onCreate(savedInstanceState);
		
		agendaId = getIntent().getStringExtra(AGENDA_ID);

		
        commentsListView = (ListView) findViewById(R.id.send_comment_list);
        commentsListView.setDivider(null);
        commentsListView.setDividerHeight(0);
        
        
        // Inicializar lista y adapter
        commentsListAdapter = new CommentsListAdapter(this);
        
        final TextView noCommentsWarning = (TextView) findViewById(R.id.no_comments_warning);
        final CustomImageView noitemImage = (CustomImageView) findViewById(R.id.no_items_icon);
        // Runs on each notifyDataSetChanged and switches between the list and the empty-state
        // label and icon.
        commentsListAdapter.registerDataSetObserver(new DataSetObserver() {
			
			@Override
			public void onChanged() {
				super.onChanged();
				if(commentsListAdapter.getCount() == 0) {
					noCommentsWarning.setVisibility(View.VISIBLE);
					noitemImage.setVisibility(View.VISIBLE);
					
					
					getSection();
					if(section != null) {
						if(section.empty_label != null && section.empty_label.length() > 0) {
							noCommentsWarning.setText(section.empty_label);
						}
						
						// A known icon key uses a bundled drawable; otherwise the icon is loaded
						// from section.iconUrl, asynchronously when it is not cached, and a cached
						// icon is tinted when the section asks for color or the config flag is set
						// and the icon is not the custom type.
						if(Section.iconResources.containsKey(section.icon)) {
							noitemImage.setImageResource(Section.iconResources.get(section.icon));
							noitemImage.applyColor();
						} else {
							BitmapCacheTask task = new BitmapCacheTask(getBaseContext(), noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
							
							if(!task.isCached()) {
								// Carga asíncrona del icono
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								if(section.hasIconUrl() && section.hasColored()) {
									Tools.applyColor(noitemImage , getResources().getColor(R.color.dashBoardMenuItemColor));
								} else if(valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
									Tools.applyColor(noitemImage , getResources().getColor(R.color.dashBoardMenuItemColor));
								}
							}
						}
					}
				} else {
					noCommentsWarning.setVisibility(View.GONE);
					noitemImage.setVisibility(View.GONE);
				}
			}
		});
        
        commentsListView.setAdapter(commentsListAdapter);
        
        
        
        
        moreCommentsButton = (View) findViewById(R.id.more_comment_button);
        moreCommentsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		          // Page is raised before the request; processTaskFinishError lowers it again if
		          // the request fails.
		          apiTaskFragment.getCommentsList(valrerenContext.getCurrentAppEvent(), ++page, agendaId);
			}
		});
        
        newCommentButton = (Button) findViewById(R.id.new_comment_button);
        newCommentTextEdit = (EditText) findViewById(R.id.new_comment_text_edit);
        newCommentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String body = newCommentTextEdit.getText().toString();
				// Whitespace-only text is ignored; the field is cleared only after the server
				// confirms the comment in processTaskFinish.
				if(!body.trim().equals("")) {

					apiTaskFragment.sendComment(valrerenContext.getCurrentAppEvent(), body, agendaId, null);
					
					Tools.closekeyboard(getApplicationContext(), newCommentTextEdit);
				}
			}
		});

        
        commentsListView.setOnScrollListener(new AbsListView.OnScrollListener() { 
			
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Fires on every scroll; the button shows only while the top row is visible and
				// older pages remain.
				if(firstVisibleItem == 0 && !noMoreOldComments) {
					showMoreButton();
				} else {
					hideMoreButton();
				}
			}
		});
        
        

        addImagebutton = (ImageView) findViewById(R.id.addImagebutton);
        addImagebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is told whether a photo is pending; it can call back removeImagePhoto
				// through the Removable interface.
				AddPhotoDialogFragment.newInstance(hasImageForSend).show(getSupportFragmentManager(),  TAG_ADD_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_IMAGE_COMMENT:
			
			if (resultCode == Activity.RESULT_OK) {

				// A RESULT_OK intent is expected to carry the image URI.
				Uri selectedImageUri = data.getData();
				int degrees = 0;
				// Any failure while reading the path or the EXIF orientation is swallowed, leaving
				// degrees at 0, so the image is not rotated.
				try {
					
					// ruta del archivo...
					String filePath = FileUtils.getPathFromURI(this, selectedImageUri); 

					degrees = ExifTools.getOrientation(filePath);
					
				} catch (Exception e) { }
				

				Bitmap bitmap = BitmapTools.getBitmapMaxSizeFromPath(getContentResolver(),selectedImageUri, IMAGE_MAX_SIZE);
				
				processImage(bitmap, degrees, data);
				
			}
			break;

		default:
			// First stage of the photo flow: the picked URI's cache entry is dropped, and the
			// image is shown in ImageCommentActivity, whose result returns here as
			// SELECT_IMAGE_COMMENT.
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImageUri = data.getData();
				valrerenContext.getImageCache().remove(selectedImageUri.getPath());
				
				// Show image commentImage activity
				Intent intent = new Intent(this, ImageCommentActivity.class);
				intent.putExtra("com.valreren.app.activity.commentwall.URI", selectedImageUri);
				startActivityForResult(intent, SELECT_IMAGE_COMMENT);
			}
			break;
		}
	}

	/**
	 * Rotates the bitmap, saves it under MESSAGE_IMAGE, evicts its cached preview and sends it
	 * with the text from the intent; a null bitmap does nothing, and running out of memory shows
	 * an alert instead of sending.
	 */
	protected void processImage(Bitmap bitmap, int degrees, Intent data) {
		
		if (bitmap != null) {
			try {
				bitmap = BitmapTools.rotateBitmap(bitmap, degrees);
			
				// Guardar la nueva imagen en el imageManager.
				valrerenContext.getPhotoManager().savePhoto(MESSAGE_IMAGE,null,bitmap);
				filephoto = photoManager.getFileHashed(MESSAGE_IMAGE, null);

				
				// Remover la imagen del recache ...
				ImageConfig config = photoManager.getCommentAddImagePreviewConfig();
				String cacheKey = null;
				try {
					// Cache key is the hash of the photo name followed by the preview config's
					// hash.
					cacheKey = photoManager.getHash(MESSAGE_IMAGE) + config.getHash();
					this.valrerenContext.getImageCache().remove(cacheKey);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}


				try {
					cacheKey = photoManager.getHash(MESSAGE_IMAGE) + config.getHash();
					this.valrerenContext.getImageCache().remove(cacheKey);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				
			
				// Text written in ImageCommentActivity; it is sent as read, even if absent.
				String text = data.getStringExtra("com.valreren.app.activity.commentwall.TEXT");
				apiTaskFragment.sendComment(valrerenContext.getCurrentAppEvent(), text, agendaId, filephoto);
	
	
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				UITools.alertUser(this, getString(R.string.out_of_memory_error), true, null,null);
			}				
		}		
	}

	@Override
	public void removeImagePhoto() {
		
		// Called by the add-photo dialog to drop the pending photo.
		this.hasImageForSend = false;
		this.filephoto = null;
		
		initPhoto();
	}
	
	private void initPhoto() {
		// Set drawable
		if(hasImageForSend && this.filephoto != null) {
			addImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new_picture));
		} else {
			addImagebutton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new_picture));
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the flag is restored; filephoto is not saved, so after recreation it stays null.
		this.hasImageForSend = savedInstanceState.getBoolean(HAS_IMAGE_FOR_SEND);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(HAS_IMAGE_FOR_SEND, this.hasImageForSend);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first list load runs once per instance; firstLoad is not saved, so a recreated
		// activity loads page 1 again.
		if(this.firstLoad == false) {
			apiTaskFragment.getCommentsList(valrerenContext.getCurrentAppEvent(), this.page, this.agendaId);
			firstLoad = true;
		}
		
        if(this.getSection() != null) {
        	// Logs an analytics page event on every resume when a section is known.
        	flurryTools.pageLogEvent(this.getSection().type ,  FlurryTools.getParams(this.getSection().id, this.getSection().type, this.getSection().name));
        }
	}
	
	private void moveToBottom() {
		commentsListView.setSelection(commentsListView.getCount()-1);
	}
	
	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_comments_wall;
	}

	@Override
	protected void processTaskFinishError(Integer action, Object parser, ApiException e) {
		super.processTaskFinishError(action, parser, e);
		// A page of older comments that failed is asked for again on the next tap.
		if (action == ApiTaskFragment.ACTION_COMMENT_LIST && page > 1) {
			page--;
		}
	}
	
	@Override
	protected void processTaskFinish(Integer action, Object parser) {
		switch (action) {
		case ApiTaskFragment.ACTION_COMMENT_LIST: // lista de comentarios

			commentListParser = (CommentListParser) parser;
			checkMoreButton();
			// No older pages remain once the next page would exceed the page count, e.g. page 3 of
			// 3 gives 4 > 3.
			if ((this.page + 1) > commentListParser.getMetadata().pageCount) {
				noMoreOldComments = true;
				hideMoreButton();
			}
			// Later pages are added to the existing items, and the selection moves to the position
			// equal to the number of rows received.
			if (this.page > 1) {
				int nb_news = commentListParser.getComments().size();
				commentsListAdapter.addItems(commentListParser.getComments());
				commentsListAdapter.notifyDataSetChanged();
				commentsListView.setSelection(nb_news + 0);
			} else {
	        	// Page 1 replaces the whole list and scrolls to the last row.
	        	commentsListAdapter.setItems(commentListParser.getComments());
	        	commentsListAdapter.notifyDataSetChanged();
				moveToBottom();
			}
			
			break;

		case ApiTaskFragment.ACTION_COMMENT_CREATE: // comentario creado
		
			commentCreateParser = (CommentCreateParser) parser;
			// The created comment is added locally and the temporary photo file is deleted, so the
			// next photo starts fresh.
			commentsListAdapter.addItem(commentCreateParser.getComment());
        	newCommentTextEdit.setText("");
			moveToBottom();
			// Resetear imagen y referencia :P
			hasImageForSend = false;
			
    		if(filephoto != null && filephoto.isFile()) {
    			filephoto.delete();
    			filephoto = null;
    		}
			
			commentsListAdapter.notifyDataSetChanged();
        	moveToBottom();
        	initPhoto();
			break;
		}
		
		// Set after every successful task, so the next poll asks only for comments newer than this
		// result.
		this.lastCheck = new Date(); // for next query 
	}

	private void hideMoreButton() {
		// The list is anchored under R.id.container when the button is hidden, and under the
		// button's container when it is shown.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) commentsListView.getLayoutParams();
		params.addRule(RelativeLayout.BELOW, R.id.container);
		commentsListView.setLayoutParams(params);
		this.moreCommentsButton.setVisibility(View.GONE);
	}
	
	
	private void showMoreButton() {
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) commentsListView.getLayoutParams();
		params.addRule(RelativeLayout.BELOW, R.id.more_comments_container);
		commentsListView.setLayoutParams(params);
		this.moreCommentsButton.setVisibility(View.VISIBLE);
	}
	
	private void checkMoreButton() {
	}
	
	/**
	 * 
	 * Listener para chequeo de comentarios nuevos.
	 *
	 */
	class CheckCommentsListener implements ApiTaskListener {

		@Override
		public void onTaskStarted() {
		}

		@Override
		public void onTaskFinished(Integer action, Object data, ApiException e) {
			// Failed polls are ignored: lastNbCommentsReceived keeps its previous value, so the
			// backoff carries on from it.
			if(e == null) {
				commentListParser = (CommentListParser) data;
				
				// This count drives getInterval: any new comment resets the delay to the minimum.
				lastNbCommentsReceived = commentListParser.getComments().size();
				if(lastNbCommentsReceived > 0) {
					commentsListAdapter.addItems(commentListParser.getComments());
					commentsListAdapter.notifyDataSetChanged();
					moveToBottom();
				}
				lastCheck = new Date(); // for next query 
			}
		}

		@Override
		public void setProgress(int totalItems, int actualItem) {
		}

		@Override
		public void setMessage(String message) {
		}
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.comments_wall_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// The gallery item opens the photo gallery for the same agenda; all other items go to the
		// base class.
		switch(item.getItemId()) {

			case R.id.gallery:	
				
				Intent intent = new Intent(this, GalleryCommentsActivity.class);
				intent.putExtra("com.valreren.app.activity.commentwall.AGENDA_ID", this.agendaId);
				startActivity(intent);
				
				handled = true;
			break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
			
		return handled;	
	}
	
}

/*
 * Hosts a gallery comments fragment for the agenda entry whose id arrives in the launching
 * intent's extras under AGENDA_ID. onCreate reuses a fragment already attached to the
 * galleryFragment container, and otherwise creates one and hands it the id under the fragment's
 * own argument key. An analytics page event is logged on each onCreate. Back presses go to the
 * fragment first.
 */
package com.valreren.app.activity.commentwall;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.fragment.GalleryCommentsFragment;
import com.valreren.app.utils.FlurryTools;

public class GalleryCommentsActivity extends ValrerenActionBarActivity {

	String agendaId;

	GalleryCommentsFragment galleryCommentsFragment;

	public static final String AGENDA_ID = "com.valreren.app.activity.commentwall.AGENDA_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_comments);
		Bundle bundle = getIntent().getExtras();
		agendaId = bundle.getString(AGENDA_ID);
		FragmentManager fm = getSupportFragmentManager();
		galleryCommentsFragment = (GalleryCommentsFragment) fm.findFragmentById(R.id.galleryFragment);
		// A fragment is created only when none is found, so a fragment restored after recreation
		// is reused instead of gaining a second copy.
		if (galleryCommentsFragment == null) {
			galleryCommentsFragment = new GalleryCommentsFragment();
			Bundle arguments = new Bundle();
			arguments.putString("com.valreren.app.fragment.AGENDA_ID", agendaId);
			galleryCommentsFragment.setArguments(arguments);
			fm.beginTransaction().add(R.id.galleryFragment, galleryCommentsFragment).commit();
		}
		// The empty-string default is applied after the fragment got its arguments, so it only
		// affects the analytics parameters.
		if (agendaId == null) {
			agendaId = "";
		}
		FlurryTools.logEvent("Page - gallery", FlurryTools.getParams(agendaId, "comments_wall_gallery", ""));
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		// The activity closes only when the fragment's backPressed returns true.
		if (galleryCommentsFragment != null && galleryCommentsFragment.backPressed()) {
			super.onBackPressed();
		}
	}

}

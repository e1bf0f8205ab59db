/*
 * Sponsor list screen built on the shared list activity: it supplies the list and detail fragments
 * and a tag adapter, and turns both tag and day filtering off. A tapped sponsor's id reaches the
 * detail view either as an intent extra for SponsorDetailActivity or as a fragment argument, under
 * the key "id" in both cases.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.SponsorDetailFragment;
import com.valreren.app.fragment.SponsorListFragment;
import com.valreren.app.model.Sponsor;

public class SponsorsListActivity extends ValrerenListActivity {

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected ListAdapter getTagAdapter() {
		TagMenuAdapter tagAdapter = new TagMenuAdapter(this);
		// Tags come from the current event's sponsors, with the localized all-tags label passed
		// for the catch-all entry.
		tagAdapter.setItems(valrerenContext.getDatabaseManager().getSponsorRepository().getAllTagsForFilter(valrerenContext.getCurrentAppEvent().id, getString(R.string.all_tags)));
		tagAdapter.notifyDataSetChanged();
		return tagAdapter;
	}

	@Override
	protected DayMenuAdapter getDaysAdapter() {
		// No day adapter, matching isDaysEnabled returning false.
		return null;
	}

	@Override
	protected Fragment getListFragment() {
		return new SponsorListFragment();
	}

	
	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		return new SponsorDetailFragment();
	}

	@Override
	public void onTaskFinished(Integer apiTaskId, Object result, ApiException e) {
		
	}


	@Override
	protected void initIntent(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = getDetailIntent(this, SponsorDetailActivity.class);
		// The row at this position is cast to Sponsor, so the adapter must hold only Sponsor
		// items.
		String sponsorId = ((Sponsor)adapterView.getAdapter().getItem(position)).id;
		intent.putExtra("id", sponsorId);
		startActivity(intent);		
	}

	
	@Override
	public boolean isTagsEnabled() {
		return false;
	}
	
	@Override
	public boolean isDaysEnabled() {
		return false;
	}

	@Override
	protected void populateArguments(Bundle arguments, AdapterView<?> adapterView,
			View view, int position, long id) {
		Sponsor item = (Sponsor) adapterView.getAdapter().getItem(position);
		// Same "id" key as the intent extra in initIntent, so both detail paths read the sponsor
		// id the same way.
		arguments.putString("id", item.id);
		
	}
}

/*
 * Adds the list fragment once, into the list pane or the single container. Taps go to onItemClick,
 * which picks between starting a detail screen and replacing the detail pane. The tag and day
 * menus store the choice in TagManager under the section type first, then refresh the list
 * fragment. setFiltersVisible lets the list fragment hide both menus.
 */
package com.valreren.app.activity.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.ValrerenListFragment;
import com.valreren.app.fragment.base.ValrerenBaseFragment;

/**
 * Screen of a section's list (getListFragment). A tap opens the item's detail screen (initIntent),
 * or, in the two-pane layout (R.id.list_fragment), getDetailFragment beside the list. When enabled,
 * the action bar offers a tag and a day menu, which set the section type's active tag or day in
 * TagManager and reload the list.
 */
public abstract class ValrerenListActivity extends ValrerenDrawerActivity implements AdapterView.OnItemClickListener {

	/**
	 * The tag finds the list fragment again after recreation, so it is not added twice.
	 */
	private static final String TAG_LIST_FRAGMENT = "list_fragment";
	/**
	 * Menu item ids, compared in onOptionsItemSelected.
	 */
	private static final int MENU_TAGS = 10;
	private static final int MENU_DAYS = 11;

	protected ValrerenListFragment listFragment;
	/**
	 * The filter menus are shown by default; the list fragment can turn them off through
	 * setFiltersVisible.
	 */
	boolean filtersVisible = true;

	protected abstract ListAdapter getTagAdapter();

	protected abstract DayMenuAdapter getDaysAdapter();

	protected abstract Fragment getListFragment();

	protected abstract void initIntent(AdapterView<?> parent, View view, int position, long id);

	protected abstract void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id);

	protected abstract ValrerenDetailFragment getDetailFragment();

	public abstract boolean isTagsEnabled();

	public abstract boolean isDaysEnabled();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the restored list fragment is reused and getListFragment is not called.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_LIST_FRAGMENT);
		if (fragment == null) {
			fragment = getListFragment();
			Bundle args = new Bundle();
			// Passes the category id that HomeActivity put in the intent, which may be null.
			args.putString(ValrerenBaseFragment.ARG_CATEGORY_ID, getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(isMultiPane() ? R.id.list_fragment : R.id.list_container, fragment, TAG_LIST_FRAGMENT).commit();
		}
		// A list fragment of another type leaves listFragment null, and tag and day choices then
		// only update TagManager.
		if (fragment instanceof ValrerenListFragment) {
			listFragment = (ValrerenListFragment) fragment;
		}
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_valreren_list;
	}

	/**
	 * Only the two-pane layout has the list_fragment view, so its presence means two panes.
	 */
	private boolean isMultiPane() {
		return findViewById(R.id.list_fragment) != null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Screens with no detail fragment open their rows as in one pane; header rows give no arguments and open nothing.
		ValrerenDetailFragment detail = isMultiPane() ? getDetailFragment() : null;
		if (detail == null) {
			initIntent(parent, view, position, id);
			return;
		}
		Bundle arguments = new Bundle();
		populateArguments(arguments, parent, view, position, id);
		// Empty arguments, as for a header row, leave the current detail pane as it is.
		if (!arguments.isEmpty()) {
			detail.setArguments(arguments);
			// Replacing, rather than adding, keeps only one detail fragment in the pane.
			getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment, detail).commit();
		}
	}

	/**
	 * An intent for the detail screen carrying this screen's section and category.
	 */
	protected Intent getDetailIntent(Context context, Class<?> activity) {
		Intent intent = new Intent(context, activity);
		if (getSection() != null) {
			// "section_id" is added only when a section was resolved, so the detail screen can
			// load the same one.
			intent.putExtra("section_id", section.id);
		}
		// The type is always added, even when it is null.
		intent.putExtra("section_type", getSectionType());
		intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
		return intent;
	}

	private String getSectionType() {
		String type = getIntent().getStringExtra("section_type");
		// Falls back to the section's own type. For example, with no "section_type" extra but a
		// "section_id" that resolves to a section of type "map", the result is "map".
		return type == null && getSection() != null ? section.type : type;
	}

	/**
	 * Shows or hides the tag and day menus (the list fragment hides them in modes without filters).
	 */
	public void setFiltersVisible(boolean visible) {
		filtersVisible = visible;
		// Rebuilds the menu so onCreateOptionsMenu applies the new flag.
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Days are added before tags, so they come first in the action bar.
		if (filtersVisible && isDaysEnabled()) {
			MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MENU_DAYS, Menu.NONE, R.string.days), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
		if (filtersVisible && isTagsEnabled()) {
			MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MENU_TAGS, Menu.NONE, R.string.tags).setIcon(R.drawable.ic_tag_active), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_TAGS:
				showTagMenu();
				return true;
			case MENU_DAYS:
				showDayMenu();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void showTagMenu() {
		final ListAdapter adapter = getTagAdapter();
		// Only a TagMenuAdapter is told which tag is active; other adapters show no active tag.
		if (adapter instanceof TagMenuAdapter) {
			((TagMenuAdapter) adapter).setActiveTag(valrerenContext.getTagManager().getActiveTag(getSectionType()));
		}
		new AlertDialog.Builder(this).setTitle(R.string.tags).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Every adapter item must implement TagMenuAdapterInterface for this cast.
				selectTag(((TagMenuAdapter.TagMenuAdapterInterface) adapter.getItem(which)).getId());
			}
		}).setNeutralButton(R.string.all_tags, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null tag means all tags.
				selectTag(null);
			}
		}).show();
	}

	private void selectTag(String tagId) {
		// TagManager is updated first, so the list fragment can read the same tag when it reloads.
		valrerenContext.getTagManager().setActiveTag(getSectionType(), tagId);
		if (listFragment != null) {
			listFragment.selectTag(tagId);
		}
	}

	private void showDayMenu() {
		// Reached only through the day menu, which appears only when isDaysEnabled is true, so the
		// adapter must not be null then.
		final DayMenuAdapter adapter = getDaysAdapter();
		Long activeDay = valrerenContext.getTagManager().getActiveDay(getSectionType());
		// Both null and 0 mean no active day; for example, a stored 0 highlights no row.
		adapter.setActiveDay(activeDay == null || activeDay == 0 ? null : activeDay);
		new AlertDialog.Builder(this).setTitle(R.string.days).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores the chosen day under the section type before the list reloads, so the
				// refreshed list can read it.
				valrerenContext.getTagManager().setActiveDay(getSectionType(), (Long) adapter.getItem(which));
				if (listFragment != null) {
					listFragment.updateList();
				}
			}
		}).show();
	}
}

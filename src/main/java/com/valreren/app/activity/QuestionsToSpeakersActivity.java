/*
 * Lists the current event's agenda items whose question window is open right now, grouped by day,
 * and opens the question screen for a tapped item. onCreate wires the list and the empty-state
 * views, then calls updateList, which the search box calls again on every text change. updateList
 * rebuilds the shared filters map, queries the agenda repository with it, keeps only items inside
 * their question dates, and swaps in a fresh adapter. When nothing remains it shows the
 * empty-state icon and message, taken from the section where one is set.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.AgendaListAdapter;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Section;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class QuestionsToSpeakersActivity extends ValrerenDrawerActivity implements
		SearchView.OnQueryTextListener {
	
	/**
	 * Keyed by filter name, so each key holds at most one filter; updateList replaces or removes
	 * entries rather than adding duplicates.
	 */
	HashMap<String, Filter> filters = new HashMap<String, Filter>();
	ListView listView;
	/**
	 * Null whenever the search box is empty or holds only whitespace, which removes the search
	 * filter from the query.
	 */
	String searchText;
	TextView noItemsMessage;
	CustomImageView noitemImage;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		if (searchView != null) {
			searchView.setOnQueryTextListener(this);
		}
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The agenda section of the current event supplies the visibility flag that is copied onto
		// this screen's own section below.
		Section agendaSection = valrerenContext
				.getDatabaseManager()
				.getSectionRepository()
				.findOneByType("agenda",
						valrerenContext.getCurrentAppEvent().id);

		getSection().isPublic = agendaSection.isPublic;
		setTitle(getSection().name);
		
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Object agendaItem = parent.getAdapter().getItem(position);
				// Only AgendaItem rows open the question screen; taps on rows of any other type
				// are ignored.
				if (agendaItem instanceof AgendaItem) {
					Intent intent = new Intent(QuestionsToSpeakersActivity.this,
							AgendaQuestionsActivity.class);
					intent.putExtra(
							"com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM",
							(AgendaItem) agendaItem);
					// The section id this screen was started with is passed on unchanged.
					intent.putExtra("section_id", getIntent().getStringExtra("section_id"));
					startActivity(intent);
				}

			}
		});

				
		noItemsMessage = (TextView) findViewById(R.id.no_items_message);
		noitemImage = (CustomImageView) findViewById(R.id.no_items_icon);
		// Default empty message built from the section name; updateList may replace it with the
		// section's own empty label.
		noItemsMessage.setText(String.format(getString(R.string.no_items_info), getSection().name));
		
		
		updateList();
		
	}

	private void updateList(){
		// Put again on every call, so the hasQuestions condition is always part of the query
		// whatever else the map holds.
		filters.put("active_questions_to_speakers",
				new QuestionsToSpeakerFilter());
		if (searchText != null) {
			filters.put("search_query", new SearchFilter(searchText));
		} else {
			filters.remove("search_query");
		}
		ArrayList<AgendaItem> agendaItems =valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id,
				filters);
		
		// An item is kept only when now lies strictly between questionsDateFrom and
		// questionsDateTo; with a window of 10:00 to 11:00 it shows at 10:30 but not at exactly
		// 10:00 or 11:00.
		ArrayList<AgendaItem> finalitems = new ArrayList<AgendaItem>();
		for (AgendaItem agendaItem : agendaItems) {
			if(agendaItem.questionsDateFrom.compareTo(new Date()) < 0 && agendaItem.questionsDateTo.compareTo(new Date()) > 0){
				finalitems.add(agendaItem);
			}
		}
		
		// Grouped by day into the list shape the adapter takes.
		List<DatableComparator> items = valrerenContext.getAgendaItemManager().groupInDays(finalitems);
		
		// A new adapter is built on every update, so the list always reflects the latest filters
		// and the current time.
		AgendaListAdapter listAdapter = new AgendaListAdapter(QuestionsToSpeakersActivity.this, null);
		listAdapter.setItems(items);
		listView.setAdapter(listAdapter);
		
		// The empty-state views are hidden only when at least one row exists.
		if(items.size() > 0){
			noItemsMessage.setVisibility(View.GONE);			
			noitemImage.setVisibility(View.GONE);
		}else{
			noItemsMessage.setVisibility(View.VISIBLE);			
			noitemImage.setVisibility(View.VISIBLE);
			getSection();
			if(section != null){
				
				// Built-in icon names map to bundled resources; any other icon is loaded from the
				// section's iconUrl through the bitmap cache task.
				if (Section.iconResources.containsKey(section.icon)) {
					noitemImage.setImageResource(Section.iconResources.get(section.icon));
					noitemImage.applyColor();		
				} else {
						
					final BitmapCacheTask task = new BitmapCacheTask(QuestionsToSpeakersActivity.this, noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
					
					// Uncached icons are fetched on the thread pool; cached ones are tinted here
					// when the section is marked colored or the colored-menu config is on, except
					// for custom icons.
					if (!task.isCached()) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						if (section.hasIconUrl() && section.hasColored()) {
							Tools.applyColor(noitemImage, getResources().getColor(R.color.dashBoardMenuItemColor));
			
						} else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
							Tools.applyColor(noitemImage, getResources().getColor(R.color.dashBoardMenuItemColor));
						}
					}
				// Empty label
				}
				// A non-empty section label overrides the default message.
				if(section.empty_label != null && section.empty_label.length()>0){
					noItemsMessage.setText(section.empty_label);
				}
			}
		}
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_questions_to_speakers;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Each change runs the database query again; returning false leaves the SearchView's
		// default handling in place.
		if (newText != null && newText.trim().length() > 0) {
			searchText = newText;
		} else {
			searchText = null;
		}
		updateList();
		return false;
	}

	/**
	 * Adds the condition hasQuestions = true to the agenda query, joined with AND to what the
	 * where clause already holds; getValue returns null since the filter takes no user value.
	 */
	private class QuestionsToSpeakerFilter extends Filter {
		public QuestionsToSpeakerFilter() {
			super();
		}
		
		@Override
		public String getValue() {
			return null;
		}
		
		@Override
		public void applyFilter(Where<?, ?> where) throws SQLException {
			((Where)where).and(where, where.eq("hasQuestions", true));			
		}
		
		@Override
		public void applyFilter(QueryBuilder<?, ?> queryBuilder, Where<?, ?> where) throws SQLException {
			((Where)where).and(where, where.eq("hasQuestions", true));			
		}
	}
	

}

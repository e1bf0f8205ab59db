/*
 * Shows app events grouped under headers, each event row with its name, its date range and a
 * picture. The view type comes from the item's exact class through classType, and the type count
 * is that map's size. getView inflates a layout per type, caches its views in a ViewHolder tag and
 * then fills the row.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;

public class AppEventAdapter extends BaseListAdapter {

	private static final int TYPE_HEADER = 0;

	private static final int TYPE_EVENT = 1;

	/**
	 * Matching uses getClass(), so a subclass of Header or AppEvent finds no entry and
	 * getItemViewType fails when unboxing null.
	 */
	public static HashMap<Class, Integer> classType = new HashMap<Class, Integer>() {
		{
			put(Header.class, TYPE_HEADER);
			put(AppEvent.class, TYPE_EVENT);
		}
	};

	LayoutInflater inflater;

	public AppEventAdapter(Context context) {
		super(context);
		inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View rowView = view;
		ViewHolder viewHolder;
		int type = getItemViewType(i);
		if (rowView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
			case TYPE_HEADER:
				rowView = inflater.inflate(R.layout.list_item_day_header, null);
				viewHolder.title = (TextView) rowView.findViewById(R.id.title);
				break;
			case TYPE_EVENT:
				rowView = inflater.inflate(R.layout.part_detail_list_item_type_1, null);
				viewHolder.name = (TextView) rowView.findViewById(R.id.title);
				viewHolder.dates = (TextView) rowView.findViewById(R.id.subtitle);
				viewHolder.photo = (ImageView) rowView.findViewById(R.id.image);
				break;
			}
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		// Each branch casts the item to the class that produced its type, so the cast matches the
		// classType entry.
		switch (type) {
		case TYPE_HEADER:
			final Header header = (Header) getItem(i);
			viewHolder.title.setText(header.getTitle());
			break;
		case TYPE_EVENT:
			final AppEvent appEvent = (AppEvent) getItem(i);
			viewHolder.name.setText(appEvent.name);
			// Start and end are each formatted as day/month/year and joined with " - ".
			viewHolder.dates.setText(DateHelper.formatDate(appEvent.dateFrom, "dd/MM/yyyy", true) + " - " + DateHelper.formatDate(appEvent.dateTo, "dd/MM/yyyy", true));
			// The check keeps binding from failing if the inflated layout has no image view.
			if (viewHolder.photo != null) {
				ImageDownloader imageDownloader = new ImageDownloader();
				imageDownloader.download(appEvent.getPhotoObject().list, viewHolder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager()
						.getAppEventListConfig());
			}
			break;
		}
		return rowView;
	}

	@Override
	public int getItemViewType(int position) {
		return classType.get(getItem(position).getClass());
	}

	@Override
	public int getViewTypeCount() {
		return classType.size();
	}

	/**
	 * Header rows fill only title, and event rows fill only name, dates and photo.
	 */
	static class ViewHolder {		
		public TextView title;
		public TextView name;
		public TextView dates;
		ImageView photo;
	}

}

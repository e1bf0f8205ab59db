/*
 * Renders a mixed list of day headers, hour headers and agenda items, each kind with its own row
 * layout. A row's view type comes from the item's runtime class through classType, and
 * getViewTypeCount returns that map's size, so recycled rows only come back to the same kind.
 * getView inflates a row and caches its views in a ViewHolder tag, then fills the row for that
 * kind. executeCompare orders items by their comparable date, and categoryId decides how the
 * colour strip is drawn.
 */
package com.valreren.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.adapter.header.AgendaHourHeader;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.utils.Tools;

import java.util.Date;
import java.util.HashMap;

public class AgendaListAdapter extends BaseListAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_HEADER_2 = 1;
	private static final int TYPE_AGENDA_ITEM = 2;

	private String categoryId;

	/**
	 * Lookups use the exact runtime class, so a subclass or an unlisted class gets null and
	 * unboxing it throws a NullPointerException. The values 0 to 2 stay below the map size of 3,
	 * as the list requires every type to be below getViewTypeCount.
	 */
	public static HashMap<Class, Integer> classType = new HashMap<Class, Integer>() {
		{
			put(AgendaDayHeader.class, TYPE_HEADER);
			put(AgendaHourHeader.class, TYPE_HEADER_2);
			put(AgendaItem.class, TYPE_AGENDA_ITEM);
		}
	};

	LayoutInflater inflater;

	public AgendaListAdapter(Context context, String categoryId) {
		super(context);
		inflater = ((Activity) context).getLayoutInflater();
		this.categoryId = categoryId;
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
	 * Header rows fill only header, and item rows fill only the item fields. Because a row is only
	 * recycled for its own type, the tag always holds the fields its branch reads.
	 */
	static class ViewHolder {		
		public TextView header;
		public TextView agenda_title;
		public TextView agenda_date;
		public TextView agenda_maps;
		public ImageView agenda_title_image;
		public View color;
		View valrerenListItem;
	}

	@Override
	protected int executeCompare(Object itemA, Object itemB) {
		// Both items must implement DatableComparator or the cast throws. The result is negative
		// when A's date is earlier than B's.
		DatableComparator agendaItemA = (DatableComparator) itemA;
		DatableComparator agendaItemB = (DatableComparator) itemB;
		return agendaItemA.getDateToCompare().compareTo(agendaItemB.getDateToCompare());
	}

	@Override
	@SuppressLint("StringFormatMatches")
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View rowView = convertView;
		ViewHolder viewHolder;
		int type = getItemViewType(position);
		System.out.println("getView " + position + " " + convertView + " type = " + type);
		// Views are looked up once, when a row is inflated; reused rows take them from the tag.
		if (rowView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
			case TYPE_HEADER:
				rowView = inflater.inflate(R.layout.list_item_day_header, null);
				viewHolder.header = (TextView) rowView.findViewById(R.id.title);
				break;
			case TYPE_HEADER_2:
				rowView = inflater.inflate(R.layout.list_item_hour_header, null);
				viewHolder.header = (TextView) rowView.findViewById(R.id.title);
				break;
			case TYPE_AGENDA_ITEM:
				rowView = inflater.inflate(R.layout.part_detail_list_item_type_2, null);
				viewHolder.agenda_title = (TextView) rowView.findViewById(R.id.title);
				viewHolder.agenda_date = (TextView) rowView.findViewById(R.id.subtitle);
				viewHolder.agenda_maps = (TextView) rowView.findViewById(R.id.subtitle2);
				viewHolder.agenda_title_image = (ImageView) rowView.findViewById(R.id.titleImage);
				viewHolder.valrerenListItem = rowView.findViewById(R.id.valrerenListItem);
				viewHolder.color = rowView.findViewById(R.id.color);
				break;
			}
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		switch (type) {
		case TYPE_HEADER: {
			AgendaDayHeader dayHeader = (AgendaDayHeader) getItem(position);
			Date date = dayHeader.getDateToCompare();
			// Shows only the date part, formatted for the device locale.
			String dateString = DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE);
			viewHolder.header.setText(dateString);
			break;
		}
		case TYPE_HEADER_2: {
			AgendaHourHeader hourHeader = (AgendaHourHeader) getItem(position);
			viewHolder.header.setText(DateHelper.formatDate(hourHeader.getDateToCompare(), "kk:mm", false));
			break;
		}
		case TYPE_AGENDA_ITEM:
			final AgendaItem agendaItem = (AgendaItem) getItem(position);
			viewHolder.agenda_title.setText((agendaItem).title);
			// The to_hour_text string receives the item's end time as its single argument.
			viewHolder.agenda_date.setText(String.format(context.getText(R.string.to_hour_text).toString(),
					DateHelper.formatDate(agendaItem.dateTo, "kk:mm", true)));

			// Both branches set visibility, so a recycled row does not keep the favourite icon
			// from its previous item.
			if (valrerenContext.getAgendaItemManager().isFavourite(agendaItem)) {
				Drawable myAgendaImage = context.getResources().getDrawable(R.drawable.ic_my_agenda_button);
				viewHolder.agenda_title_image.setImageDrawable(myAgendaImage);
				Tools.applyColor(viewHolder.agenda_title_image,
						context.getResources().getColor(R.color.default_icon_color));
				viewHolder.agenda_title_image.setVisibility(View.VISIBLE);
			} else {
				viewHolder.agenda_title_image.setVisibility(View.GONE);
			}
			String mapsString = agendaItem.getMapsToString();
			// A null maps string hides the line instead of leaving the previous row's text.
			if (mapsString != null) {
				viewHolder.agenda_maps.setVisibility(View.VISIBLE);
				viewHolder.agenda_maps.setText(mapsString);
			} else {
				viewHolder.agenda_maps.setVisibility(View.GONE);
			}
			// The colour is applied with no category filter, or when the item has its own colour.
			// Otherwise the colour view is cleared, so a reused row drops the previous item's colour.
			if (categoryId == null || agendaItem.getColor() != null) {
				Tools.applyColorCategory(viewHolder.color, agendaItem);
			} else {
				viewHolder.color.setBackgroundColor(Color.TRANSPARENT);
			}
			break;
		}
		return rowView;
	}

}

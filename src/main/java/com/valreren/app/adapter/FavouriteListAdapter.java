/*
 * Renders a mixed favourites list of headers, speakers, agenda items, exhibitors, attendees and
 * sponsors, and tracks which of those rows are selected. Each item's exact class picks a view
 * type, and that type picks a layout whose views are cached in a ViewHolder stored in the row's
 * tag. Binding reads two kinds of state: the inherited favourite manager sets the star icon, and
 * the local selection map sets the row background. A star tap toggles the favourite and calls
 * notifyDataSetChanged so that every visible row is rebound. The selection map also drives batch
 * removal of favourites.
 */
package com.valreren.app.adapter;

import android.annotation.SuppressLint;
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
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * The selection methods near the end of the class implement SelectableListAdapterInterface, and
 * getView reads them when it colours row backgrounds.
 */
public class FavouriteListAdapter extends BaseListAdapter implements SelectableListAdapterInterface{
	LayoutInflater inflater;

	public static final int TYPE_HEADER = 0;
	public static final int TYPE_SPEAKER = 1;
	public static final int TYPE_AGENDA = 2;
	public static final int TYPE_EXHIBITOR = 3;
    public static final int TYPE_ATTENDEE = 4;
    public static final int TYPE_SPONSOR = 5;

    public FavouriteListAdapter(Context context) {
        super(context);
        // The context must be an Activity, because it is cast to get the layout inflater; any
        // other Context type throws ClassCastException here.
        inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
	public int getItemViewType(int position) {
        // The lookup uses the item's exact runtime class, so a subclass or an unmapped class finds
        // no entry, and unboxing that null throws NullPointerException. For example, a Speaker
        // maps to 1 and a Header maps to 0.
        return classType.get(getItem(position).getClass());
	}


    /**
     * This static table is the single source for both the view type of each item and the type
     * count. Its values are the contiguous range 0 to 5.
     */
    public static HashMap<Class, Integer> classType = new HashMap<Class, Integer>() {{
        put(Header.class, TYPE_HEADER);
        put(Speaker.class, TYPE_SPEAKER);
        put(AgendaItem.class, TYPE_AGENDA);
        put(Exhibitor.class, TYPE_EXHIBITOR);
        put(Attendee.class, TYPE_ATTENDEE);
        put(Sponsor.class, TYPE_SPONSOR);
    }};

	@Override
	public int getViewTypeCount() {
		// This returns 6, one more than the highest type value 5, because ListView requires every
		// view type to lie in the range 0 up to count minus 1.
		return classType.size();
	}

    /**
     * Only the fields used by the row's view type are filled in; the rest stay null. For instance,
     * an agenda row has no favourite or has_logged view.
     */
    static class ViewHolder {
        ImageView has_logged;
        // header
        TextView header;
        // speaker
        TextView speaker_name;
        TextView speaker_title;
        ImageView speaker_photo;
        // list item background
        View valrerenListItem;
        // agenda item
        TextView agenda_title;
        TextView agenda_maps;
        TextView agenda_date;
        ViewGroup alternate;
        // exhibitors
        ImageView exhibitor_photo;
        TextView exhibitor_name;
        // favourite
        CustomImageView favourite;
        View favouriteButtonArea;
        // exhibitors and sponsors
        TextView subtitle;
    }

    @Override
	@SuppressLint("StringFormatMatches")
	public View getView(final int position, View row, ViewGroup parent) {

		int type = getItemViewType(position);
        System.out.println("getView "+position+" "+row +" type = "+type);

        ViewHolder holder;
        // ListView only hands back a row that was created for the same view type, so a non-null
        // row already holds a holder with this type's fields set.
        if (row == null) {
            holder = new ViewHolder();

            switch (type) {
                case TYPE_HEADER:
                    row = inflater.inflate(R.layout.list_item_notification_header, null);

                    holder.header = (TextView) row.findViewById(R.id.title);
                    break;
                case TYPE_SPEAKER:
                // Speaker and attendee rows share one layout but remain separate view types, so a
                // speaker row is never recycled as an attendee row.
                case TYPE_ATTENDEE:
                    row = inflater.inflate(R.layout.list_item_type_3, null);
                    
                    // View
                    holder.valrerenListItem = (View) row.findViewById(R.id.valrerenListItem);

                    // Favourite
                    holder.favourite = (CustomImageView) row.findViewById(R.id.favourite);
                    holder.favouriteButtonArea = row.findViewById(R.id.favouriteButtonArea);

                    // Speaker View holder item
                    holder.speaker_name = (TextView) row.findViewById(R.id.name);
                    holder.speaker_title = (TextView) row.findViewById(R.id.title);
                    holder.speaker_photo = (ImageView) row.findViewById(R.id.photoList);

                    // Has logged
                    holder.has_logged = (ImageView) row.findViewById(R.id.has_logged);
                    break;

                case TYPE_AGENDA:
                    row = inflater.inflate(R.layout.part_detail_list_item_type_2, null);

                    // View
                    holder.valrerenListItem = (View) row.findViewById(R.id.valrerenListItem);


                    // AgendaItem View Holder
                    holder.agenda_title = (TextView) row.findViewById(R.id.title);
                    holder.agenda_date = (TextView) row.findViewById(R.id.subtitle);
                    holder.agenda_maps = (TextView) row.findViewById(R.id.subtitle2);
                    holder.alternate = (ViewGroup) row.findViewById(R.id.titleAlternateImage);
                    break;
                case TYPE_EXHIBITOR:
                case TYPE_SPONSOR:
                    row = inflater.inflate(R.layout.part_detail_list_item_type_5, null);

                   // View
                    holder.valrerenListItem = (View) row.findViewById(R.id.valrerenListItem);

                    // Exhibitor View Holder
                    holder.exhibitor_name = (TextView) row.findViewById(R.id.title);
                    holder.exhibitor_photo = (ImageView) row.findViewById(R.id.image);
                    holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
                    holder.favourite = (CustomImageView) row.findViewById(R.id.favourite);
                    holder.favouriteButtonArea = row.findViewById(R.id.favouriteButtonArea);
                    break;
              }

            // The holder is stored on the row so that a recycled row skips the findViewById
            // lookups.
            row.setTag(holder); //tie the data(buttons) with row

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Every bind resets each view it uses, because a recycled row still shows the values from
        // the item it displayed before.
        switch (type) {
            case TYPE_SPEAKER:

                final Speaker speaker = (Speaker) getItem(position);
                // Speaker View holder item
                holder.speaker_name.setText(speaker.name);

                holder.speaker_title.setText(speaker.title);

                // A null or empty title hides the view. Its layout space collapses, so the name
                // line is not followed by a blank gap.
                if (speaker.title != null && speaker.title.length() > 0) {
                    holder.speaker_title.setVisibility(View.VISIBLE);

                    holder.speaker_title.setText(speaker.title);
                } else {
                    holder.speaker_title.setVisibility(View.GONE);
                }

                // Photo views are checked for null before the ImageDownloader is called, so a
                // layout without that view is tolerated.
                if (holder.speaker_photo != null) {
                    // Photo
                    new ImageDownloader().download(speaker.getPhotoObject().list, holder.speaker_photo,
                            valrerenContext.getCurrentAppEvent(),
                            valrerenContext.getPhotoManager().getSpeakerListConfig());
                }

                // View
                if (isSelected(speaker)) {
                    // Selected rows get final_color_7 and all other rows get final_color_1. Both
                    // branches set the colour, so a recycled row never keeps the highlight of an
                    // item that was selected earlier.
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                } else {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }

                // Favourite
                if (valrerenContext.getFavouriteManager().isFavourite("speaker", speaker.id)) {
                    // Favourites are looked up by a type string plus the item id. The same strings
                    // are used in the toggle below and in getType.
                    holder.favourite.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_important));
                } else {
                    holder.favourite.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_not_important));
                }

                // The listener is replaced on every bind so that it captures this position's
                // speaker rather than the item the recycled row held before.
                holder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        valrerenContext.getFavouriteManager().toggleFavourite(speaker.id, "speaker", valrerenContext
                                        .getCurrentAppEvent().id
                        );
                        // The dataset-change notice rebinds every visible row, which redraws this
                        // star from the favourite state after the toggle.
                        notifyDataSetChanged();

                    }

                });
                break;
            case TYPE_ATTENDEE:

                // Attendee rows reuse the speaker views of the shared layout, holding the name,
                // the title and the photo.
                final Attendee attendee = (Attendee) getItem(position);
                holder.speaker_name.setText(attendee.name);
                holder.speaker_title.setText(attendee.title);

                if (holder.speaker_photo != null) {
                    // Photo
                    new ImageDownloader().download(attendee.getPhotoObject().list, holder.speaker_photo,
                            valrerenContext.getCurrentAppEvent(),
                            valrerenContext.getPhotoManager().getAttendeeListConfig());
                }

                // View
                if (isSelected(attendee)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                } else {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }

                //  logged point
                if (attendee.hasLogged) {
                    // The logged marker is set only for attendees. Speaker rows never touch
                    // has_logged, and the two types never share recycled rows.
                    holder.has_logged.setVisibility(View.VISIBLE);
                } else {
                    holder.has_logged.setVisibility(View.GONE);
                }

                // Favourite
                if (valrerenContext.getFavouriteManager().isFavourite("attendee", attendee.id)) {
                    holder.favourite.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_important));
                } else {
                    holder.favourite.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_not_important));
                }

                holder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        valrerenContext.getFavouriteManager().toggleFavourite(attendee.id, "attendee", valrerenContext
                                        .getCurrentAppEvent().id
                        );
                        notifyDataSetChanged();
                    }
                });
                break;
            case TYPE_HEADER:
                // Header
                holder.header.setText(((Header) getItem(position)).getTitle());
                break;
            case TYPE_AGENDA:

                final AgendaItem agendaItem = (AgendaItem) getItem(position);
                // Agenda
                holder.agenda_title.setText(agendaItem.title);

                // The end time is formatted with the "kk" hour pattern, which counts hours from 1
                // to 24. A dateTo at 14:05 becomes "14:05", and that text is inserted into the
                // to_hour_text format string.
                holder.agenda_date.setText(String.format(context
                                .getText(R.string.to_hour_text).toString(),
                        DateHelper.formatDate(agendaItem.dateTo,
                                "kk:mm", true)));

                String maps = agendaItem.getMapsToString();

                // A null maps string hides the line. A non-null string, even an empty one, is
                // shown.
                if (maps != null) {
                    holder.agenda_maps.setVisibility(View.VISIBLE);
                    holder.agenda_maps.setText(maps);
                } else {
                    holder.agenda_maps.setVisibility(View.GONE);
                }


                // Alternate

                View list_item_alternate = inflater.inflate(
                        R.layout.part_detail_alternate_agenda_item_info,
                        (ViewGroup) row, false);

                // The date badge is inflated fresh on every bind with attachToRoot false, so the
                // row only supplies layout parameters, and the badge is added to holder.alternate
                // below.
                TextView alternate_day = (TextView) list_item_alternate
                        .findViewById(R.id.day);
                TextView alternate_month = (TextView) list_item_alternate
                        .findViewById(R.id.month);

                // The "d" pattern gives the day without padding, so the 5th becomes "5". "LLL"
                // gives the short standalone month name, which is uppercased; in English, March
                // becomes "MAR".
                alternate_day.setText(DateHelper.
                        formatDate2(agendaItem.dateFrom, "d", true));

                alternate_month.setText(DateHelper.
                        formatDate2(agendaItem.dateFrom, "LLL",
                                true).toUpperCase());

                // Removing the old children first keeps a recycled row to exactly one badge
                // instead of one more each time it is bound.
                holder.alternate.removeAllViews();
                holder.alternate.addView(list_item_alternate);

                // View
                if (isSelected(agendaItem)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                } else {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));

                }
                break;
            case TYPE_EXHIBITOR:

                final Exhibitor exhibitor = (Exhibitor) getItem(position);

                holder.exhibitor_name.setText(exhibitor.name);

                // Exhibitors use the uncropped list photo, where speakers and attendees use the
                // cropped list photo.
                if (holder.exhibitor_photo != null) {
                    // Photo
                    new ImageDownloader().download(exhibitor.getPhotoObject().listUncropped, holder.exhibitor_photo,
                            valrerenContext.getCurrentAppEvent(),
                            valrerenContext.getPhotoManager().getExhibitorListConfig());
                }
                // Exhibitor and sponsor rows always hide the subtitle, so nothing from an earlier
                // bind can appear in it.
                holder.subtitle.setVisibility(View.GONE);

                // View
                if (isSelected(exhibitor)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                } else {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }

                // Favourite
                if (valrerenContext.getFavouriteManager().isFavourite("exhibitor", exhibitor.id)) {
                    holder.favourite.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_important));
                } else {
                    holder.favourite.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_not_important));
                }

                holder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        valrerenContext.getFavouriteManager().toggleFavourite(exhibitor.id, "exhibitor",
                                valrerenContext.getCurrentAppEvent().id
                        );
                        notifyDataSetChanged();
                    }
                });
                break;
            case TYPE_SPONSOR:

                final Sponsor sponsor = (Sponsor) getItem(position);

                // Sponsor rows share the exhibitor layout and views, and the photo below is loaded
                // with the exhibitor list configuration.
                holder.exhibitor_name.setText(sponsor.name);

                if (holder.exhibitor_photo != null) {
                    // Photo
                    new ImageDownloader().download(sponsor.getPhotoObject().listUncropped, holder.exhibitor_photo,
                            valrerenContext.getCurrentAppEvent(),
                            valrerenContext.getPhotoManager().getExhibitorListConfig());
                }
                holder.subtitle.setVisibility(View.GONE);

                // View
                if (isSelected(sponsor)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                } else {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }

                // Favourite
                if (valrerenContext.getFavouriteManager().isFavourite("sponsor", sponsor.id)) {
                    holder.favourite.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_important));
                } else {
                    holder.favourite.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_not_important));
                }

                holder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        valrerenContext.getFavouriteManager().toggleFavourite(sponsor.id, "sponsor",
                                valrerenContext.getCurrentAppEvent().id
                        );
                        notifyDataSetChanged();
                    }
                });
                break;
        }
        return row;
    }
	
	// Selected items in the action bar, keyed by id
	private HashMap<String, Object> selectItemCabHashMap = new HashMap<String, Object>();

	@Override
	public void selectItemCabHasMapClear() {
		// Clearing empties the selection only. getView reads the map, so backgrounds change when
		// the list is next rebound.
		selectItemCabHashMap.clear();
	}

	@Override
	public void toggleSelectItemCab(IdInterface item) {
		// Selection is keyed by getId() alone, so a second item with the same id as a selected one
		// removes that entry even when its class differs. Toggling the same item twice leaves the
		// map as it was.
		if (!selectItemCabHashMap.containsKey(item.getId())) {
			selectItemCabHashMap.put(item.getId(), item);
		} else {
			selectItemCabHashMap.remove(item.getId());
		}
	}

	@Override
	public boolean isSelected(IdInterface item) {
		// This runs once per row bind and is an O(1) hash lookup on the item id.
		return selectItemCabHashMap.containsKey(item.getId());
	}

	@Override
	public void addSelectedToFavourite() {
	}

	@Override
	public void removeSelectedToFavourite() {
		// Each selected item's type string is derived from its stored value; header rows give null
		// and are skipped. The selection itself is not cleared here.
		for(Map.Entry<String, Object> item : selectItemCabHashMap.entrySet()){
        	String type = getType(item.getValue());
        	if (type != null) {
                // The item is toggled only when it is currently a favourite, so this loop can
                // remove favourites but never add them. Running it twice has the same effect as
                // running it once.
                if (valrerenContext.getFavouriteManager().isFavourite(type,
                        ((IdInterface) item.getValue()).getId())) {
                    valrerenContext.getFavouriteManager().toggleFavourite(
                            item.getKey(), type, valrerenContext.getCurrentAppEvent().id);
                }
        	}
        }
	}

	@Override
	public int getCountSelected() {
		// The count is the number of distinct selected ids.
		return selectItemCabHashMap.size();
	}

	private String getType(Object item) {
		// The type strings match those used by getView for the favourite manager, except that
		// agenda items use "agenda_item". Any other class, such as Header, returns null.
		String type = null;
		if (item instanceof Speaker) {
	        type = "speaker";
	    } else if (item instanceof AgendaItem) {
	    	type = "agenda_item";
	    } else if (item instanceof Exhibitor) {
	    	type = "exhibitor";
	    } else if (item instanceof Attendee) {
	        type = "attendee";
	    } else if (item instanceof Sponsor) {
	        type = "sponsor";
	    }
		return type;
	}
}

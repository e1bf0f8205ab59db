/*
 * Displays attendees in a cursor-backed list where each cursor row supplies only an attendee id,
 * and the full Attendee is loaded from the repository on every bind and on every getItem call.
 * newView inflates a row and caches its child views in a ViewHolder tag. bindView fills those
 * views with the name, company and title, an optional company header, favourite state, photo,
 * selection highlight and logged-in marker. An id-keyed map of selected items backs the selection
 * methods, which can bulk-add or bulk-remove the selection as favourites.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.AttendeeListFragment;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;
import java.util.Map;

public class AttendeeListAdapter extends CursorAdapter implements SelectableListAdapterInterface {
    /**
     * Application-wide context obtained from getInstance, used for the database, favourite and
     * photo managers and the current event.
     */
    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    /**
     * Selected items keyed by their id, with the item itself as value; changing the cursor does
     * not empty it, only selectItemCabHasMapClear does.
     */
    private HashMap<String, Object> selectItemCabHashMap = new HashMap<>();

    /**
     * Maps each company name to the id of the attendee that first claimed its header;
     * canShowHeader fills it lazily while rows are bound.
     */
    HashMap<String, String> attendeeCompany;

    public AttendeeListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        attendeeCompany = new HashMap();
    }

    /**
     * Clearing the header map lets rows from the new cursor claim company headers afresh; the
     * inherited one-argument changeCursor leaves both the filter and this map unchanged.
     */
    public void changeCursor(Cursor cursor, Integer filterType) {
        super.changeCursor(cursor);
        this.filterType = filterType;

        attendeeCompany.clear();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();

        // The context is cast to Activity to reach its inflater, so the adapter must be built with
        // an Activity context or this throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        View convertView = inflater.inflate(R.layout.list_item_type_3, null);
        viewHolder.valrerenListItem = convertView.findViewById(R.id.valrerenListItem);

        viewHolder.header = (TextView) convertView.findViewById(R.id.header);
        viewHolder.textView = (TextView) convertView.findViewById(R.id.name);
        viewHolder.hasLogged = (ImageView) convertView.findViewById(R.id.has_logged);
        viewHolder.title = (TextView) convertView.findViewById(R.id.title);
        viewHolder.photo = (ImageView) convertView.findViewById(R.id.photoList);

        viewHolder.favourite = (CustomImageView) convertView.findViewById(R.id.favourite);
        viewHolder.favouriteButtonArea = convertView.findViewById(R.id.favouriteButtonArea);

        // The holder is stored as the tag so bindView can reach the child views without looking
        // them up again.
        convertView.setTag(viewHolder);

        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Every attendeeId in the cursor is expected to resolve to an attendee, because the result
        // is dereferenced below without a null check.
        final Attendee attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(BaseParser.getString(cursor, "attendeeId"));

        viewHolder.textView.setText(attendee.name);

        // Builds the subtitle from whichever parts exist: company "Acme" and title "CEO" give
        // "Acme - CEO", company alone gives "Acme - ", and title alone gives "CEO".
        String titleString = "";

        if (attendee.company != null) {
            titleString += attendee.company + " - ";
        }
        if (attendee.title != null) {
            titleString += attendee.title;
        }

        viewHolder.title.setText(titleString);

        // The null check keeps headers hidden until a filter type has been set. Both branches set
        // visibility because a recycled row may still show a header from an earlier attendee.
        if (filterType != null && filterType == AttendeeListFragment.ATTENDEE_LIST_FILTER_TYPE_COMPANY && canShowHeader(attendee)) {
            viewHolder.header.setVisibility(View.VISIBLE);
            viewHolder.header.setText(attendee.company);
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }

        // Favourites are looked up under the "attendee" type key, the same key that the toggle and
        // bulk methods use.
        if (valrerenContext.getFavouriteManager().isFavourite("attendee", attendee.id)) {
            viewHolder.favourite.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_important));
        } else {
            viewHolder.favourite.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_not_important));
        }

        // findViewById returns null when the layout has no photo view, and then no download is
        // started.
        if (viewHolder.photo != null) {
            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(attendee.getPhotoObject().list, viewHolder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
        }

        // The listener is replaced on every bind so it captures the attendee now shown;
        // notifyDataSetChanged rebinds the visible rows so the icon reflects the toggled state.
        viewHolder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valrerenContext.getFavouriteManager().toggleFavourite(attendee.id, "attendee", valrerenContext.getCurrentAppEvent().id);
                notifyDataSetChanged();
            }
        });

        // Both colours are set explicitly so that a recycled row does not keep an earlier
        // selection highlight.
        if (isSelected(attendee)) {
            viewHolder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
        } else {
            viewHolder.valrerenListItem.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        if (attendee.hasLogged) {
            viewHolder.hasLogged.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hasLogged.setVisibility(View.GONE);
        }
    }

    // The company header is shown only on the first attendee seen for each company.
    private boolean canShowHeader(Attendee attendee) {
        boolean showHeader = false;

        // A company that is null, empty or only whitespace never gets a header.
        if (attendee.company != null && attendee.company.trim().length() != 0) {
            if (!attendeeCompany.containsKey(attendee.company)) {
                attendeeCompany.put(attendee.company, attendee.id);
                showHeader = true;
            } else {
                // Only the attendee that claimed the company sees the header again. For example,
                // with A (id "1") and B (id "2") at company X, binding A stores X→"1" and shows
                // the header. Binding B compares "1" to "2" and hides it, and rebinding A shows it
                // again.
                showHeader = (attendeeCompany.get(attendee.company).equals(attendee.id));
            }
        }

        return showHeader;
    }

    @Override
    public Attendee getItem(int position) {
        // super.getItem moves the cursor to the position and returns it, so the id is read from
        // that row and a fresh Attendee is loaded on each call.
        Cursor itemCursor = (Cursor) super.getItem(position);

        return valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(BaseParser.getString(itemCursor, "attendeeId"));
    }

    static class ViewHolder {
        View valrerenListItem;

        TextView header;
        TextView title;
        TextView textView;
        ImageView hasLogged;
        ImageView photo;

        CustomImageView favourite;
        View favouriteButtonArea;
    }

    /**
     * Filter type taken from the last two-argument changeCursor; it stays null until that call.
     */
    Integer filterType;

    @Override
    public void selectItemCabHasMapClear() {
        selectItemCabHashMap.clear();
    }

    @Override
    public void toggleSelectItemCab(IdInterface item) {
        // An id that is already present is removed, otherwise the item is stored under its id, so
        // selecting the same attendee twice deselects it.
        if (!selectItemCabHashMap.containsKey(item.getId())) {
            selectItemCabHashMap.put(item.getId(), item);
        } else {
            selectItemCabHashMap.remove(item.getId());
        }
    }

    @Override
    public boolean isSelected(IdInterface item) {
        return selectItemCabHashMap.containsKey(item.getId());
    }

    @Override
    public int getCountSelected() {
        return selectItemCabHashMap.size();
    }

    @Override
    public void addSelectedToFavourite() {
        // Only selected attendees that are not yet favourites are toggled, so here toggleFavourite
        // acts as an add and existing favourites stay. The selection itself is left as it is.
        for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
            if (!valrerenContext.getFavouriteManager().isFavourite("attendee", ((IdInterface) entry.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "attendee", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    @Override
    public void removeSelectedToFavourite() {
        for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
            // Mirror of addSelectedToFavourite: only current favourites are toggled, which removes
            // them and leaves every other attendee unchanged.
            if (valrerenContext.getFavouriteManager().isFavourite("attendee", ((IdInterface) entry.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "attendee", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }
}

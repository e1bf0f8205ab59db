/*
 * Binds Sponsor rows, each with its own header view. The header is shown only on the first row of
 * a run of sponsors that share the same first tag id, and only when headers were asked for through
 * setItems(List, Boolean). Its text comes from the tag repository by that id and falls back to the
 * raw id when no tag is stored.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Tag;
import com.valreren.app.utils.ImageDownloader;

import java.util.List;

/**
 * Sponsors in the order given. With headers, the first sponsor of each first-tag group carries
 * the tag's name as a header inside its own row, so every row stays a Sponsor.
 */
public class SponsorListAdapter extends BaseListAdapter {

    /**
     * Must not be null, because getView unboxes it in its header check.
     */
    Boolean showHeaders = false;

    static class ViewHolder {
        TextView header;
        TextView title;
        ImageView image;
    }

    public SponsorListAdapter(Context context) {
        super(context);
    }

    public void setItems(List<Sponsor> items, Boolean showHeaders) {
        this.showHeaders = showHeaders;
        // The base setItems keeps the given order here, which the grouping depends on. Headers
        // mark only changes between neighbouring rows, so sponsors of one tag must be adjacent to
        // share a single header.
        setItems(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_sponsor, parent, false);
            holder = new ViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.header);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Sponsor sponsor = (Sponsor) getItem(position);
        String group = getGroup(sponsor);
        // Only the previous row is compared. With first tags A, A, B, A, headers appear on rows 0,
        // 2 and 3, so a tag split into two runs gets two headers. Sponsors with no tags never get
        // a header.
        if (showHeaders && group != null && (position == 0 || !group.equals(getGroup((Sponsor) getItem(position - 1))))) {
            Tag tag = valrerenContext.getDatabaseManager().getTagRepository().findOneById(group);
            holder.header.setText(tag != null ? tag.getName() : group);
            holder.header.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may still show a header from an earlier position, so it is hidden
            // here explicitly.
            holder.header.setVisibility(View.GONE);
        }
        holder.title.setText(sponsor.name);
        new ImageDownloader().download(sponsor.getPhotoObject().listUncropped, holder.image, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorListConfig());
        return convertView;
    }

    /**
     * Returns the first tag id, or null when the tag list is null or empty.
     */
    private String getGroup(Sponsor sponsor) {
        return sponsor.getTagsObject() != null && sponsor.getTagsObject().size() > 0 ? sponsor.getTagsObject().get(0) : null;
    }
}

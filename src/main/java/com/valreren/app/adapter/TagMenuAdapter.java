/*
 * Items must implement TagMenuAdapterInterface. convertView is ignored and a new row is inflated
 * on every call, since a recycled view could have the other layout.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;

/**
 * Tag filter menu. The active tag's row uses list_item_tag, the others list_item_tag_off; with no
 * active tag the row whose id is null ("all tags") is the active one.
 */
public class TagMenuAdapter extends BaseListAdapter {

    public interface TagMenuAdapterInterface {
        String getId();

        String getName();
    }

    String activeTag;

    public TagMenuAdapter(Context context) {
        super(context);
    }

    /**
     * Only stores the id. Rows already drawn keep their layout until the list is bound again.
     */
    public void setActiveTag(String activeTag) {
        this.activeTag = activeTag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagMenuAdapterInterface tag = (TagMenuAdapterInterface) getItem(position);
        // With activeTag null, only the item whose getId() is null is active. With activeTag "x",
        // the item with id "x" is active and the null-id item is not.
        boolean active = activeTag == null ? tag.getId() == null : activeTag.equals(tag.getId());
        View view = ((Activity) context).getLayoutInflater().inflate(active ? R.layout.list_item_tag : R.layout.list_item_tag_off, parent, false);
        ((TextView) view.findViewById(R.id.name)).setText(tag.getName());
        return view;
    }
}

/*
 * Shows generic items in a list with one shared row layout: the title is always shown and the
 * subtitle is always hidden. Each item's type number decides the image: a downloaded photo for
 * descriptions, or a tinted built-in drawable for documents, videos and links. executeCompare
 * supplies a case-insensitive title order to the inherited base adapter.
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
import com.valreren.app.model.GenericItem;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

public class GenericItemListAdapter extends BaseListAdapter {
	LayoutInflater inflater;

    public static final int TYPE_GENERIC_DESCRIPTION = 0;
    public static final int TYPE_GENERIC_DOCUMENT = 1;
    public static final int TYPE_GENERIC_VIDEO = 2;
    public static final int TYPE_GENERIC_LINK = 3;



	@Override
	public int getItemViewType(int position) {
        // getTypeInt must return a value from 0 to 3, because ListView requires view types below
        // getViewTypeCount.
        return ((GenericItem) getItem(position)).getTypeInt();
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

    public GenericItemListAdapter(Context context) {
        super(context);
        // The context must be an Activity for the inflater cast to succeed.
        this.inflater = ((Activity) context).getLayoutInflater();
    }
	
	static class ViewHolder {
        TextView title, subtitle;
        ImageView photo;
    }

    @Override
    protected int executeCompare(Object item1, Object item2) {
        GenericItem g1 = (GenericItem) item1;
        GenericItem g2 = (GenericItem) item2;
        // Titles are compared without regard to case, so "apple" sorts before "Banana". Both
        // titles must be non-null, or compareToIgnoreCase throws.
        return g1.title.compareToIgnoreCase(g2.title);

    }
	
	@Override
	public View getView(int position, View row, ViewGroup parent) {
        final GenericItem genericItem = (GenericItem) getItem(position);
        int type = genericItem.getTypeInt();

		ViewHolder holder;
		if (row == null) {
			holder = new ViewHolder();

            row = inflater.inflate(R.layout.part_detail_list_item_type_1, null);

            holder.title = (TextView) row.findViewById(R.id.title);
            holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
            holder.photo = (ImageView) row.findViewById(R.id.image);
            row.setTag(holder);

        } else {
			holder = (ViewHolder) row.getTag();
		}

        holder.title.setText(genericItem.title);


        // Each view type gets its own recycled rows, so the image set here always replaces an
        // image of the same kind.
        switch (type) {
            case TYPE_GENERIC_DESCRIPTION:
                if (holder.photo != null) {
                    new ImageDownloader().download(genericItem.getPhotoObject().list, holder.photo,
                            valrerenContext.getCurrentAppEvent(),
                            valrerenContext.getPhotoManager().getGenericItemListConfig());
                }
                break;

            case TYPE_GENERIC_DOCUMENT:
                // Documents, videos and links each use a fixed drawable, tinted with
                // theme_ui_color, in place of a downloaded photo.
                holder.photo.setImageResource(R.drawable.page_html);
                Tools.applyColor(holder.photo, context.getResources().getColor(R.color.theme_ui_color));
                break;

            case TYPE_GENERIC_VIDEO:
                holder.photo.setImageResource(R.drawable.list_item_video);
                Tools.applyColor(holder.photo, context.getResources().getColor(R.color.theme_ui_color));
                break;

            case TYPE_GENERIC_LINK:
                holder.photo.setImageResource(R.drawable.page_url);
                Tools.applyColor(holder.photo, context.getResources().getColor(R.color.theme_ui_color));
                break;

            // A type number outside 0 to 3 leaves the image unchanged.
            default:
                break;
        }

        holder.subtitle.setVisibility(View.GONE);

		return row;
    }

}

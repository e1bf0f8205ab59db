/*
 * Shows exhibitors from the base adapter's items, recycling row views through a ViewHolder so that
 * view lookups happen once per inflated row. Each getView call fills the name, favourite icon,
 * uncropped photo and selection background. When the adapter was made without a category, it also
 * applies a category colour marker. Selected exhibitors are kept in an id-keyed map shared by the
 * selection methods, which can add the whole selection to favourites, or remove it, under the
 * "exhibitor" key.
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
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class ExhibitorListAdapter extends BaseListAdapter implements SelectableListAdapterInterface {

    /**
     * When null, each row gets a colour marker from its exhibitor; when set, the colour view is
     * not touched.
     */
    private String categoryId;

    public ExhibitorListAdapter(Context context, String categoryId) {
        super(context);

        this.categoryId = categoryId;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is passed in; otherwise the holder stored
        // in its tag is reused. The Activity cast requires an Activity context.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            convertView = inflater.inflate(R.layout.part_detail_list_item_type_5, null);

            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.photo = (ImageView) convertView.findViewById(R.id.image);
            holder.valrerenListItem = convertView.findViewById(R.id.valrerenListItem);

            holder.favourite = (CustomImageView) convertView.findViewById(R.id.favourite);
            holder.favouriteButtonArea = convertView.findViewById(R.id.favouriteButtonArea);

            holder.color = convertView.findViewById(R.id.color);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items are cast to Exhibitor, so the list must hold only exhibitors.
        final Exhibitor exhibitor = (Exhibitor) getItem(i);

        holder.title.setText(exhibitor.name);

        // The subtitle is hidden on every row.
        holder.subtitle.setVisibility(View.GONE);

        if (valrerenContext.getFavouriteManager().isFavourite("exhibitor", exhibitor.id)) {
            holder.favourite.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_important));
        } else {
            holder.favourite.setImageDrawableColor(context.getResources().getDrawable(R.drawable.ic_action_not_important));
        }

        // The listener is set on each call so a recycled row toggles the exhibitor it now shows;
        // notifyDataSetChanged redraws the list with the updated icon.
        holder.favouriteButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valrerenContext.getFavouriteManager().toggleFavourite(exhibitor.id, "exhibitor", valrerenContext.getCurrentAppEvent().id);
                notifyDataSetChanged();
            }
        });

        // When the layout has no image view, no download is made; the list uses the uncropped
        // photo variant.
        if (holder.photo != null) {
            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(exhibitor.getPhotoObject().listUncropped, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorListConfig());
        }

        // Both background colours are set so that a recycled row does not keep an earlier
        // selection.
        if (isSelected(exhibitor)) {
            holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
        } else {
            holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        // The colour marker is applied only when the constructor received no category.
        if (categoryId == null) {
            Tools.applyColorCategory(holder.color, exhibitor);
        }

        return convertView;
    }

    static class ViewHolder {
        View valrerenListItem;
        TextView title;
        TextView subtitle;
        ImageView photo;

        CustomImageView favourite;
        View favouriteButtonArea;

        public View color;
    }

    /**
     * Selected exhibitors keyed by id, shared by every selection method below; only
     * selectItemCabHasMapClear empties it.
     */
    private HashMap<String, Object> selectItemCabHashMap = new HashMap<>();

    @Override
    public void selectItemCabHasMapClear() {
        selectItemCabHashMap.clear();
    }

    @Override
    public void toggleSelectItemCab(IdInterface item) {
        // Selecting an id that is already stored removes it, so a second selection of the same
        // exhibitor deselects it.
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
        for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
            // Only selected exhibitors that are not yet favourites are toggled, so the toggle acts
            // as an add and existing favourites stay.
            if (!valrerenContext.getFavouriteManager().isFavourite("exhibitor", ((IdInterface) entry.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "exhibitor", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    @Override
    public void removeSelectedToFavourite() {
        for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
            // Only selected exhibitors that are currently favourites are toggled, which removes
            // them; the selection map itself is left unchanged.
            if (valrerenContext.getFavouriteManager().isFavourite("exhibitor", ((IdInterface) entry.getValue()).getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "exhibitor", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }
}

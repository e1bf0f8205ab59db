/*
 * Supplies ValrerenListActivity with the parts for generic items: a tag menu built from the
 * tag-to-item repository, no day menu, a GenericItemListFragment for the list and a
 * GenericItemDetailFragment for details. For a tapped row, initIntent sends the item id to
 * GenericItemDetailActivity under the "id" extra, while populateArguments puts the same id under
 * "id" in the detail fragment's arguments.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.GenericItemDetailFragment;
import com.valreren.app.fragment.GenericItemListFragment;
import com.valreren.app.model.BaseGenericItem;

public class GenericItemListActivity extends ValrerenListActivity {


    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        // Tags are limited to the current section and the id of the current app event.
        tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2GenericItemRepository().findAllTag2(getSection(), valrerenContext.getCurrentAppEvent().id));
        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // No day adapter exists for generic items, which matches isDaysEnabled returning false.
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new GenericItemListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = getDetailIntent(this, GenericItemDetailActivity.class);
        BaseGenericItem genericItem = ((BaseGenericItem)parent.getAdapter().getItem(position));
        String genericId = genericItem.id;
        intent.putExtra("id", genericId);
        // The detail screen gets the same tag decision as this list through the show_tags extra.
        intent.putExtra("show_tags", isTagsEnabled());
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
        String genericId = ((BaseGenericItem)parent.getAdapter().getItem(position)).id;
        arguments.putString("id", genericId);
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new GenericItemDetailFragment();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public void onTaskFinished(Integer actionId, Object data, ApiException e) {

    }

    @Override
    public boolean isTagsEnabled() {
        // Tags are shown unless the section has exactly one tag, for example 0 tags gives true, 1
        // gives false and 3 gives true.
        return section.getTagsObject().size()!=1;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }
}

/*
 * Document list screen built on ValrerenListActivity: a list fragment, a tag menu of the section's
 * document tags, no day menu, and DocumentDetailFragment as the detail. Row taps go to initIntent,
 * which starts DocumentDetailActivity with the document's getId value under "id". They also go to
 * populateArguments, which puts the same value into the detail arguments.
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
import com.valreren.app.fragment.DocumentDetailFragment;
import com.valreren.app.fragment.DocumentListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Document;

/**
 * List of the "documentation" section, also opened on a tag tapped in a document detail.
 */
public class DocumentListActivity extends ValrerenListActivity {

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        // Tags are looked up through the Tag2Document repository for this section and the current
        // event.
        tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2DocumentRepository().findAllTag2(getSection(), valrerenContext.getCurrentAppEvent().id));
        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new DocumentListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = getDetailIntent(this, DocumentDetailActivity.class);
        // Every row is cast to Document, so the list must hold only documents.
        intent.putExtra("id", ((Document) parent.getAdapter().getItem(position)).getId());
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
        arguments.putString("id", ((Document) parent.getAdapter().getItem(position)).getId());
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new DocumentDetailFragment();
    }

    @Override
    public boolean isTagsEnabled() {
        // Tags are hidden only when the section has exactly one. No section, zero tags or two tags
        // all keep the menu on.
        return section == null || section.getTagsObject().size() != 1;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }
}

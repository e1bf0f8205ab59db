/*
 * Lists the generic items of the current event, filtered by search text and by tags. The filters
 * are kept in the inherited filters map under fixed keys. updateList chooses the tag filter from
 * the section's tags and the active tag, then requeries the repository with every stored filter
 * and refreshes the adapter.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.activity.GenericItemListActivity;
import com.valreren.app.adapter.GenericItemListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.model.Section;

import java.util.ArrayList;

public class GenericItemListFragment extends ValrerenListFragment {

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String newText) {
        return new SearchFilter(newText);
    }

    /**
     * Storing under the same key replaces any earlier tag filter, so only one tag filter applies
     * at a time.
     */
    @Override
    public void initTagFilter(String tagId) {
        // add the filter for the tag inside the map
        filters.put("FILTER_TYPE_TAG",
                new Tag2Filter(valrerenContext.getDatabaseManager().getTag2GenericItemRepository(), tagId));
    }

    /**
     * Filter choice: a section with tags and an active tag filters on that tag, and a section with
     * tags but no active tag filters on all of the section's tag ids. A section without tags uses
     * the active tag if one exists. When no case stores a filter, any tag filter already in the
     * map stays in force.
     */
    @Override
    public void updateList() {
        // The host must be a GenericItemListActivity, or the cast throws.
        final GenericItemListActivity activity = (GenericItemListActivity) getActivity();
        BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
        // The section_type extra is the key under which the tag manager stores the active tag.
        String sectionType = getActivity().getIntent().getStringExtra("section_type");
      Section s = activity.getSection();
      if (s.getTagsObject().size() != 0) {
          String tagIdactive = valrerenContext.getTagManager().getActiveTag(sectionType);
          if (tagIdactive != null ) {
              // add the filter for the tag inside the map
              filters.put("FILTER_TYPE_TAG",
                  new Tag2Filter(valrerenContext.getDatabaseManager().getTag2GenericItemRepository(), tagIdactive));


          }else{
          ArrayList<String> tagIds = s.getTagsObject();
          // add the filter for the tag inside the map
          filters.put("FILTER_TYPE_TAG",
              new Tag2Filter(valrerenContext.getDatabaseManager().getTag2GenericItemRepository(), tagIds));

          }
      }else{
          String tagIdactive = valrerenContext.getTagManager().getActiveTag(sectionType);
          if (tagIdactive != null ) {
              // add the filter for the tag inside the map
              filters.put("FILTER_TYPE_TAG",
                  new Tag2Filter(valrerenContext.getDatabaseManager().getTag2GenericItemRepository(), tagIdactive));

          }
      }
        // Replaces the adapter's items with the result for the current event id and all filters,
        // then notifies the list.
        adapter.setItems(
                valrerenContext.getDatabaseManager().getGenericItemRepository()
                        .getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        return new GenericItemListAdapter(getActivity());
    }
}

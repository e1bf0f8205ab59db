/*
 * Lists the current event's documents by name. Selecting a tag stores a Tag2Filter over the
 * document tag links under the tag key, and getItems passes the whole filter map to the document
 * repository.
 */
package com.valreren.app.fragment;

import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.model.Document;

import java.util.List;

public class DocumentListFragment extends NamedListFragment {

    @Override
    public void initTagFilter(String tagSelected) {
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2DocumentRepository(), tagSelected));
    }

    @Override
    protected List<?> getItems() {
        return valrerenContext.getDatabaseManager().getDocumentRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters);
    }

    @Override
    protected String getName(Object item) {
        return ((Document) item).name;
    }
}

/*
 * Lets a screen drive row selection without knowing the adapter: it toggles and queries items by
 * IdInterface, clears the selection, and applies favourite changes to all selected rows at once.
 */
package com.valreren.app.adapter;

import com.valreren.app.model.base.IdInterface;

/**
 * A list whose rows can be selected (contextual action bar) and the selection added to or removed
 * from the favourites.
 */
public interface SelectableListAdapterInterface {

    void selectItemCabHasMapClear();

    void toggleSelectItemCab(IdInterface item);

    boolean isSelected(IdInterface item);

    int getCountSelected();

    void addSelectedToFavourite();

    void removeSelectedToFavourite();
}

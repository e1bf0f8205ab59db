/*
 * Keeps favourites in memory as a map from type to a map of object id to event id. The map is
 * loaded once from a JSON string in preferences and written back in full on every toggle. Reads go
 * through getFavourites, which adds an empty map for an unknown type, so no lookup returns null.
 * isAgendaItemOverlap takes the favourite agenda ids of the item's event and checks the matching
 * rows fetched from the agenda repository.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Favourites by type ("agenda_item", "attendee", "speaker", "exhibitor", "sponsor"), each a map
 * of object id to event id, stored as JSON in SharedPreferences.
 */
public class FavouriteManager {

    private static final String PREFERENCES_NAME = "favourites";
    private static final String KEY_FAVOURITES = "favourites";

    protected Context context;
    protected SharedPreferences preferences;
    protected HashMap<String, HashMap<String, String>> favourites;

    public FavouriteManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Gson yields null for the missing key on a fresh install, which the check below turns
        // into an empty map.
        this.favourites = new Gson().fromJson(preferences.getString(KEY_FAVOURITES, null),
                new TypeToken<HashMap<String, HashMap<String, String>>>() {}.getType());
        if (this.favourites == null) {
            this.favourites = new HashMap<>();
        }
    }

    protected HashMap<String, String> getFavourites(String type) {
        if (!favourites.containsKey(type)) {
            // The empty map goes into the shared structure, so anything put into it is saved on
            // the next toggle.
            favourites.put(type, new HashMap<String, String>());
        }
        return favourites.get(type);
    }

    public boolean isFavourite(String type, String id) {
        return getFavourites(type).containsKey(id);
    }

    /**
     * Ids of the favourites of that type in that event.
     */
    public ArrayList<String> getFavouriteIds(String type, String appEventId) {
        ArrayList<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> favourite : getFavourites(type).entrySet()) {
            // appEventId is the receiver, so it must not be null; favourites stored with a null
            // event id just never match.
            if (appEventId.equals(favourite.getValue())) {
                ids.add(favourite.getKey());
            }
        }
        return ids;
    }

    public void toggleFavourite(String id, String type, String eventId) {
        HashMap<String, String> ids = getFavourites(type);
        if (ids.containsKey(id)) {
            ids.remove(id);
        } else {
            ids.put(id, eventId);
        }
        // The whole map, every type included, is serialised on each change, and commit writes
        // synchronously.
        preferences.edit().putString(KEY_FAVOURITES, new Gson().toJson(favourites)).commit();
    }

    /**
     * Whether the item's time range overlaps a favourite agenda item's.
     */
    public boolean isAgendaItemOverlap(AgendaItem agendaItem) {
        for (String id : getFavouriteIds("agenda_item", agendaItem.appEventId)) {
            if (id.equals(agendaItem.id)) {
                // The item itself is skipped, so it never counts as overlapping itself.
                continue;
            }
            AgendaItem favourite = ValrerenContext.getInstance().getDatabaseManager().getAgendaRepository().findOneById(id);
            // Strict before on both sides means ranges that only touch, such as 10:00–11:00 and
            // 11:00–12:00, don't overlap. Favourites no longer found in the database are ignored.
            if (favourite != null && favourite.dateFrom.before(agendaItem.dateTo) && agendaItem.dateFrom.before(favourite.dateTo)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Keeps a list of recent ticket choices as JSON in LastUsedZonesPreferences_ and reads it back
 * filtered by menu point. getLastFavorites parses the stored text and gives an empty list when the
 * value is null or unparseable; unparseable text is also wiped. putFavorite reads the list, puts a
 * new entry at the front, trims it and writes it back, so two concurrent calls can overwrite each
 * other.
 */
package no.syrorix.mobillett.utility;

import android.content.Context;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.mobillett.model.Favorite;
import no.syrorix.mobillett.model.ZoneModel;
import no.syrorix.mobillett.model.ZoneSelection;
import no.syrorix.mobillett.prefs.LastUsedZonesPreferences_;

public class FavoriteTicketsHandler {

    /**
     * Stored lists are kept to FAVORITE_LIST_SIZE entries when trimmed. For example, 21 entries
     * become 20.
     */
    private static final int FAVORITE_LIST_SIZE = 20;

    /**
     * Returns a mutable list, which putFavorite relies on when it inserts at the front.
     */
    private static List<Favorite> getLastFavorites(Context context) {
        try {
            Type listType = new TypeToken<ArrayList<Favorite>>() {
            }.getType();
            List<Favorite> lastUsedFavorites = GsonSingleton.getInstance().fromJson(
                    new LastUsedZonesPreferences_(context).favoriteZones().get(), listType);
            // A wiped store holds "", which Gson parses to null, so this branch turns a wiped
            // value into an empty list.
            if (lastUsedFavorites == null) {
                return new ArrayList<>();
            } else {
                return lastUsedFavorites;
            }
        } catch (Exception e) { // Something went wrong, wipe favorites
            // Bad JSON is erased so that the next read does not fail again.
            wipeFavorites(context);
        }

        return new ArrayList<>();
    }

    public static void putFavorite(Context context, String menuId, String productId, String productName, ZoneSelection zoneSelection) {

        // Selections of type NONE or SINGLE are never stored.
        if (!zoneSelection.getZoneModelType().equals(ZoneModel.Type.NONE)
                && !zoneSelection.getZoneModelType().equals(ZoneModel.Type.SINGLE)) {
            List<Favorite> lastUsedFavorites = getLastFavorites(context);
            Favorite favorite = new Favorite(menuId, productId, productName, zoneSelection);
            // Duplicates, as judged by Favorite.equals, are skipped entirely, so an existing entry
            // keeps its position and does not move to the front.
            if (!lastUsedFavorites.contains(favorite)) {
                // Index 0 holds the newest entry, so the list runs from newest to oldest.
                lastUsedFavorites.add(0, favorite);
                if (lastUsedFavorites.size() > FAVORITE_LIST_SIZE) {
                    // Trimming keeps the front, so the entries dropped are the oldest ones at the
                    // end.
                    lastUsedFavorites = lastUsedFavorites.subList(0, FAVORITE_LIST_SIZE);
                }

                Gson gson = GsonSingleton.getInstance();
                String jsonString = gson.toJson(lastUsedFavorites);
                // apply() writes in the background; the in-memory preferences show the new value
                // at once.
                new LastUsedZonesPreferences_(context).edit().favoriteZones().put(jsonString).apply();
            }
        }
    }

    public static void wipeFavorites(Context context) {
        if (context != null) {
            // Stores "" rather than "[]"; getLastFavorites reads both as an empty list.
            new LastUsedZonesPreferences_(context).edit().favoriteZones().put("").apply();
        }
    }

    public static List<Favorite> getFavorites(Context context, String menuPointId) {
        // Keeps the stored newest-first order while filtering.
        return Stream.of(getLastFavorites(context)).filter(favorite -> favorite.getMenuPointId().equals(menuPointId)).collect(Collectors.toList());
    }
}

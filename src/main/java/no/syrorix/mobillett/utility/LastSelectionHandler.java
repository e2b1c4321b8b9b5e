/*
 * Keeps a newest-first list of Favorite entries, stored as one JSON string in the last-used-zones
 * preferences. putSelection reads the list, drops older entries with the same menu point id and
 * sub menu point, puts the new entry at the front and writes the whole list back. getLastSelection
 * walks the same list from newest to oldest and returns the first match. When reading or parsing
 * the stored data fails, the stored string is cleared and the code carries on with an empty list.
 */
package no.syrorix.mobillett.utility;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.mobillett.model.Favorite;
import no.syrorix.mobillett.model.ZoneSelection;
import no.syrorix.mobillett.prefs.LastUsedZonesPreferences_;

public class LastSelectionHandler {
    /**
     * A null result from Gson becomes a new empty list, so callers can always add to the returned
     * list.
     */
    private static List<Favorite> getLastSelections(Context context) {
        try {
            // The anonymous TypeToken subclass captures the full generic type ArrayList<Favorite>;
            // a plain class literal would not tell Gson the element type.
            Type type = new TypeToken<ArrayList<Favorite>>() {
            }.getType();
            List<Favorite> favoriteList = GsonSingleton.getInstance().
                    fromJson(new LastUsedZonesPreferences_(context).lastSelectionZones().get(), type);
            return (favoriteList != null) ? favoriteList : new ArrayList<Favorite>();

        } catch (Exception e) {
            // Clearing the stored value means the next read starts from an empty list instead of
            // failing again on the same data.
            wipeSelections(context);
            return new ArrayList<>();
        }
    }

    /**
     * Does nothing for a null context, and stores an empty string rather than removing the key.
     */
    public static void wipeSelections(Context context) {
        if (context != null) {
            LastUsedZonesPreferences_.LastUsedZonesPreferencesEditor_ edit =
                    new LastUsedZonesPreferences_(context).edit();
            edit.lastSelectionZones().put("").apply();
        }
    }

    public static void putSelection(Context context, String ticketId, String zoneKey,
                                    ZoneSelection selection) {
        // A null context silently skips the save.
        if (context == null) {
            return;
        }

        List<Favorite> selections = getLastSelections(context);
        Favorite newFavorite = new Favorite(ticketId, zoneKey, null, selection);
        // Removes each stored entry that matches the new one on both ids, and also drops entries
        // whose getters throw. Example: stored [A(p1,z1), B(p2,z1)] and the new entry is (p1,z1);
        // A is removed and the result is [new, B].
        Iterator<Favorite> iterator = selections.iterator();
        while (iterator.hasNext()) {
            Favorite next = iterator.next();
            try {
                if (next.getSubMenuPoint().equals(newFavorite.getSubMenuPoint()) && next.getMenuPointId().equals(newFavorite.getMenuPointId())) {
                    iterator.remove();
                }
            } catch (Exception e) {
                //in case parsing is bad
                iterator.remove();
            }
        }

        // Putting the entry at index 0 keeps the list newest-first, so getLastSelection returns
        // the most recent match.
        selections.add(0, newFavorite);

        //Save again on shared prefs
        String data = GsonSingleton.getInstance().toJson(selections);
        LastUsedZonesPreferences_.LastUsedZonesPreferencesEditor_ edit = new LastUsedZonesPreferences_(context).edit();
        edit.lastSelectionZones().put(data).apply();
    }

    /**
     * Returns the newest entry whose menu point id equals ctrlPlaceId. A non-null ctrlZoneId must
     * also equal its sub menu point, while a null ctrlZoneId accepts any zone. Entries whose
     * getters throw are skipped.
     */
    public static Favorite getLastSelection(Context context, String ctrlPlaceId, String ctrlZoneId) {

        for (Favorite favorite : getLastSelections(context)) {
            try {
                if (favorite.getMenuPointId().equals(ctrlPlaceId)) {
                    if (ctrlZoneId != null && !favorite.getSubMenuPoint().equals(ctrlZoneId)) {
                        continue;
                    }
                    return favorite;
                }
            } catch (Exception e) {
                //In case parsing is bad
                //NOOP
            }
        }
        // Thrown whenever nothing matches, including when the store is empty or unreadable, so
        // callers must handle it.
        throw new NoSuchElementException("No selection found");
    }
}

/*
 * Declares two string preferences whose default is the text "[]", an empty JSON array, read
 * through LastUsedZonesPreferences_.
 */
package no.syrorix.mobillett.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface LastUsedZonesPreferences {
    @DefaultString("[]")
    String lastSelectionZones();

    @DefaultString("[]")
    String favoriteZones();
}

/*
 * Wraps one SharedPreferences file that holds two lists stored as JSON text, each under its own
 * key. The constructor opens the file, each field accessor names its key, and reads fall back to
 * "[]" when nothing is stored. edit() builds an editor over the same SharedPreferences, and
 * callers chain puts on it and end with apply().
 */
package no.syrorix.mobillett.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LastUsedZonesPreferences_
        extends SharedPreferencesHelper {

    public LastUsedZonesPreferences_(Context context) {
        // The file name is the context's shortened class name plus "_LastUsedZonesPreferences", so
        // contexts of different classes get separate files; mode 0 is private to the app.
        super(context.getSharedPreferences((getLocalClassName(context) + ("_" + "LastUsedZonesPreferences")), 0));
    }

    public LastUsedZonesPreferences_.LastUsedZonesPreferencesEditor_ edit() {
        return new LastUsedZonesPreferences_.LastUsedZonesPreferencesEditor_(getSharedPreferences());
    }

    private static String getLocalClassName(Context context) {
        String name = context.getClass().getName();
        String packageName = context.getPackageName();
        int packageLen = packageName.length();
        // With package "no.syrorix.mobillett", the class "no.syrorix.mobillett.activity.Foo"
        // becomes "activity.Foo"; a class from another package is returned whole, and the dot
        // check keeps "no.syrorix.mobillettx.Foo" from being cut.
        if ((!name.startsWith(packageName) || (name.length() <= packageLen))
                || (name.charAt(packageLen) != '.')) {
            return (name);
        }
        return (name.substring((packageLen + 1)));
    }

    public StringPrefField lastSelectionZones() {
        return stringField("lastSelectionZones", "[]");
    }

    public StringPrefField favoriteZones() {
        return stringField("favoriteZones", "[]");
    }

    /**
     * The editor names the same keys but carries no defaults, because a default only matters when
     * reading.
     */
    public static final class LastUsedZonesPreferencesEditor_
            extends EditorHelper<LastUsedZonesPreferences_.LastUsedZonesPreferencesEditor_> {

        LastUsedZonesPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<LastUsedZonesPreferences_.LastUsedZonesPreferencesEditor_> lastSelectionZones() {
            return stringField("lastSelectionZones");
        }

        public StringPrefEditorField<LastUsedZonesPreferences_.LastUsedZonesPreferencesEditor_> favoriteZones() {
            return stringField("favoriteZones");
        }
    }

}

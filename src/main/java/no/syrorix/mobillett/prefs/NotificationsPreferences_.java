/*
 * Gives typed access to a single JSON-text preference in a file with a fixed name. Reads go
 * through notifications(), and writes go through the editor that edit() returns.
 */
package no.syrorix.mobillett.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class NotificationsPreferences_
        extends SharedPreferencesHelper {

    public NotificationsPreferences_(Context context) {
        // The name is fixed, so every context, whatever its class, reads and writes the same file.
        super(context.getSharedPreferences("NotificationsPreferences", 0));
    }

    public NotificationsPreferences_.NotificationsPreferencesEditor_ edit() {
        return new NotificationsPreferences_.NotificationsPreferencesEditor_(getSharedPreferences());
    }

    /**
     * Returns "[]" when the key was never written, so a parser sees an empty array.
     */
    public StringPrefField notifications() {
        return stringField("notifications", "[]");
    }

    public static final class NotificationsPreferencesEditor_
            extends EditorHelper<NotificationsPreferences_.NotificationsPreferencesEditor_> {

        NotificationsPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * No default here, because the editor only writes.
         */
        public StringPrefEditorField<NotificationsPreferences_.NotificationsPreferencesEditor_> notifications() {
            return stringField("notifications");
        }

    }

}

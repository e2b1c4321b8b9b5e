/*
 * Wraps a fixed-name preferences file holding one list as JSON text. It is read through
 * favoriteQuays() and written through the editor from edit().
 */
package no.syrorix.mobillett.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class RealtimePreferences_
        extends SharedPreferencesHelper {

    public RealtimePreferences_(Context context) {
        // Every context shares this single file.
        super(context.getSharedPreferences("RealtimePreferences", 0));
    }

    public RealtimePreferences_.RealtimePreferencesEditor_ edit() {
        return new RealtimePreferences_.RealtimePreferencesEditor_(getSharedPreferences());
    }

    /**
     * Defaults to "[]", so a first read parses as an empty list.
     */
    public StringPrefField favoriteQuays() {
        return stringField("favoriteQuays", "[]");
    }

    /**
     * Writes the same key; defaults apply only on reads.
     */
    public static final class RealtimePreferencesEditor_
            extends EditorHelper<RealtimePreferences_.RealtimePreferencesEditor_> {

        RealtimePreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<RealtimePreferences_.RealtimePreferencesEditor_> favoriteQuays() {
            return stringField("favoriteQuays");
        }
    }

}

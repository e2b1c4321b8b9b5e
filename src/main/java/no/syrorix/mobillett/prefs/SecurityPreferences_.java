/*
 * Keeps the security type and purchase code in one fixed-name preferences file. The read fields
 * give defaults, and edit() returns an editor that writes the same two keys.
 */
package no.syrorix.mobillett.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SecurityPreferences_
        extends SharedPreferencesHelper {

    public SecurityPreferences_(Context context) {
        // A fixed name, so every context shares the file.
        super(context.getSharedPreferences("SecurityPreferences", 0));
    }

    public SecurityPreferences_.SecurityPreferencesEditor_ edit() {
        return new SecurityPreferences_.SecurityPreferencesEditor_(getSharedPreferences());
    }

    public StringPrefField securityType() {
        // This literal default is separate from the constant named in SecurityPreferences, so
        // changing one does not change the other.
        return stringField("securityType", "SECURITY_UNKNOWN");
    }

    public StringPrefField purchaseCode() {
        // An empty string is returned when no code was ever stored.
        return stringField("purchaseCode", "");
    }

    /**
     * Writes securityType and purchaseCode with no defaults attached.
     */
    public static final class SecurityPreferencesEditor_
            extends EditorHelper<SecurityPreferences_.SecurityPreferencesEditor_> {

        SecurityPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<SecurityPreferences_.SecurityPreferencesEditor_> securityType() {
            return stringField("securityType");
        }

        public StringPrefEditorField<SecurityPreferences_.SecurityPreferencesEditor_> purchaseCode() {
            return stringField("purchaseCode");
        }
    }

}

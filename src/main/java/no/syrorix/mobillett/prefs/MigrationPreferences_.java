/*
 * Wraps a SharedPreferences file that holds one boolean flag. Its default is looked up from app
 * resources on each read, so the constructor keeps the context as well as opening the file. edit()
 * returns an editor over the same preferences for writing the flag.
 */
package no.syrorix.mobillett.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import no.syrorix.mobillett.R;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class MigrationPreferences_
        extends SharedPreferencesHelper {

    /**
     * Kept only so that each read can resolve the default from resources.
     */
    private Context context_;

    public MigrationPreferences_(Context context) {
        // The file name is the shortened context class name plus "_MigrationPreferences", so each
        // context class has its own file.
        super(context.getSharedPreferences((getLocalClassName(context) + ("_" + "MigrationPreferences")), 0));
        context_ = context;
    }

    public MigrationPreferences_.MigrationPreferencesEditor_ edit() {
        return new MigrationPreferences_.MigrationPreferencesEditor_(getSharedPreferences());
    }

    /**
     * Cuts the package prefix and its dot when the class lies inside the app package; otherwise
     * the full class name is returned.
     */
    private static String getLocalClassName(Context context) {
        String name = context.getClass().getName();
        String packageName = context.getPackageName();
        int packageLen = packageName.length();
        if ((!name.startsWith(packageName) || (name.length() <= packageLen))
                || (name.charAt(packageLen) != '.')) {
            return (name);
        }
        return (name.substring((packageLen + 1)));
    }

    public BooleanPrefField displayNewTicketWheelHints() {
        // The resource is read on each call, so the default follows the resource value for the
        // current configuration; a stored value always wins.
        return booleanField("displayNewTicketWheelHints", context_.getResources().getBoolean(R.bool.display_new_ticket_wheel_hints));
    }

    public static final class MigrationPreferencesEditor_
            extends EditorHelper<MigrationPreferences_.MigrationPreferencesEditor_> {

        MigrationPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<MigrationPreferences_.MigrationPreferencesEditor_> displayNewTicketWheelHints() {
            return booleanField("displayNewTicketWheelHints");
        }
    }

}

/*
 * Declares one string preference defaulting to "[]", kept in a file whose name doesn't depend on
 * the context class.
 */
package no.syrorix.mobillett.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface NotificationsPreferences {
    @DefaultString("[]")
    String notifications();
}

/*
 * Declares one deprecated boolean preference whose default comes from a boolean resource, not from
 * a literal value.
 */
package no.syrorix.mobillett.prefs;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.sharedpreferences.DefaultRes;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface MigrationPreferences {

    @DefaultRes(R.bool.display_new_ticket_wheel_hints)
    @Deprecated
    boolean displayNewTicketWheelHints();
}

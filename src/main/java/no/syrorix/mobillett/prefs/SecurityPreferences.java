/*
 * Declares the security-type and purchase-code string preferences; the type defaults to a constant
 * from Security and the code to an empty string.
 */
package no.syrorix.mobillett.prefs;

import no.syrorix.mobillett.model.Security;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface SecurityPreferences {

    @DefaultString(Security.SECURITY_PREFS_KEY_UNKNOWN)
    String securityType();

    @DefaultString("")
    String purchaseCode();
}

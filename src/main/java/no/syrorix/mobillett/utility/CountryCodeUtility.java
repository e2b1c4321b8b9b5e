/*
 * Finds the dialling code for the SIM's country by matching its upper-cased, trimmed ISO code
 * against a string-array resource of "code,ISO" entries.
 */
package no.syrorix.mobillett.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

import no.syrorix.mobillett.R;

public class CountryCodeUtility {
    public static String getCountryZipCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String countryCode = manager.getSimCountryIso().toUpperCase(Locale.UK).trim();
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (String country : countryCodes) {
            // For an entry "47,NO" and a SIM ISO of "no", the second part matches "NO" after
            // trimming, and "47" is returned untrimmed; when nothing matches, the result is "".
            String[] splitCodes = country.split(",");
            if (splitCodes[1].trim().equals(countryCode)) {
                return splitCodes[0];
            }
        }
        return "";
    }
}

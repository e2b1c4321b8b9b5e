/*
 * Sorts a phone number and a country code into a State, whose string resource is the message to
 * show. After trimming, the checks run in this order: empty, leading zero, more than 15
 * characters, then OK. UNKNOWN is only the starting value; every branch replaces it.
 */
package no.syrorix.mobillett.utility;

import android.text.TextUtils;

import no.syrorix.mobillett.R;

public class PhoneNumberFormatValidation {

    public enum State {
        UNKNOWN(R.string.error_mobile_invalid),
        TOO_LONG(R.string.error_mobile_number_too_long),
        STARTS_WITH_ZERO(R.string.error_mobile_number_starts_with_zero),
        EMPTY(R.string.error_mobile_number_empty),
        OK(R.string.ok);

        private final int stringResId;

        State(int stringResId) {
            this.stringResId = stringResId;
        }

        public int getStringResId() {
            return stringResId;
        }
    }

    /**
     * Order decides overlaps. A 16-character number starting with "0" gives STARTS_WITH_ZERO, not
     * TOO_LONG. Length counts every character left after trimming, and the country code is only
     * checked for emptiness.
     */
    public static State getPhoneNumberFormatState(String mobileNumber, String selectedCountryCode) {
        State state = State.UNKNOWN;

        if (mobileNumber != null) {
            mobileNumber = mobileNumber.trim();
        }

        if (selectedCountryCode != null) {
            selectedCountryCode = selectedCountryCode.trim();
        }

        if (TextUtils.isEmpty(mobileNumber) || TextUtils.isEmpty(selectedCountryCode)) {
            state = State.EMPTY;
        } else if (mobileNumber.startsWith("0")) {
            state = State.STARTS_WITH_ZERO;
        } else if (mobileNumber.length() > 15) {
            state = State.TOO_LONG;
        } else {
            state = State.OK;
        }

        return state;
    }

}

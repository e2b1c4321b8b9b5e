/*
 * Defines the purchase-security choices, each tied to a string resource for its title and a
 * preference key. The key doubles as the enum's string form, so fromString can turn a stored value
 * back into a Type.
 */
package no.syrorix.mobillett.model;

import no.syrorix.mobillett.R;

public class Security {
    public static final String SECURITY_PREFS_KEY_UNKNOWN = "SECURITY_UNKNOWN";
    private static final String SECURITY_PREFS_KEY_NONE = "SECURITY_PREFS_KEY_NONE";
    private static final String SECURITY_PREFS_KEY_BIOMETRIC = "SECURITY_PREFS_KEY_BIOMETRIC";
    private static final String SECURITY_PREFS_KEY_PURCHASE_CODE = "SECURITY_PURCHASE_CODE";

    public enum Type {
        UNKNOWN(R.string.unknown, SECURITY_PREFS_KEY_UNKNOWN),
        NONE(R.string.none, SECURITY_PREFS_KEY_NONE),
        BIOMETRIC(R.string.biometric, SECURITY_PREFS_KEY_BIOMETRIC),
        PURCHASE_CODE(R.string.purchase_code, SECURITY_PREFS_KEY_PURCHASE_CODE);

        public final int titleResId;
        public final String prefsKey;

        Type(int titleResId, String prefsKey) {
            this.titleResId = titleResId;
            this.prefsKey = prefsKey;
        }

        public int getTitleResId() {
            return titleResId;
        }

        /**
         * Returns the prefs key, not the constant name, so concatenation and fromString both work
         * with the key.
         */
        @Override
        public String toString() {
            return prefsKey;
        }

        /**
         * Returns UNKNOWN for null or unmatched text. For example, "NONE" gives UNKNOWN, while
         * "SECURITY_PREFS_KEY_NONE" gives NONE.
         */
        public static Type fromString(String text) {
            for (Type t : Type.values()) {
                if (t.toString().equals(text)) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }
}

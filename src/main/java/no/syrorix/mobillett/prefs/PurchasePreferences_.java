/*
 * Holds purchase state in one fixed-name preferences file: a flag and a timestamp in seconds. Read
 * fields supply defaults, and the editor from edit() writes the same keys.
 */
package no.syrorix.mobillett.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class PurchasePreferences_
        extends SharedPreferencesHelper {

    public PurchasePreferences_(Context context) {
        // A fixed file name, so all contexts share one store.
        super(context.getSharedPreferences("PurchasePreferences", 0));
    }

    public PurchasePreferences_.PurchasePreferencesEditor_ edit() {
        return new PurchasePreferences_.PurchasePreferencesEditor_(getSharedPreferences());
    }

    /**
     * Reads false until the flag has been written.
     */
    public BooleanPrefField purchaseInProgress() {
        return booleanField("purchaseInProgress", false);
    }

    /**
     * The value is in seconds, not milliseconds; a key that was never written reads as 0.
     */
    public LongPrefField lastPaymentChannelAutoChangeTimestampInSeconds() {
        return longField("lastPaymentChannelAutoChangeTimestampInSeconds", 0L);
    }

    /**
     * Setter fields for the same two keys, with no defaults.
     */
    public static final class PurchasePreferencesEditor_
            extends EditorHelper<PurchasePreferences_.PurchasePreferencesEditor_> {

        PurchasePreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<PurchasePreferences_.PurchasePreferencesEditor_> purchaseInProgress() {
            return booleanField("purchaseInProgress");
        }

        public LongPrefEditorField<PurchasePreferences_.PurchasePreferencesEditor_> lastPaymentChannelAutoChangeTimestampInSeconds() {
            return longField("lastPaymentChannelAutoChangeTimestampInSeconds");
        }
    }

}

/*
 * Wraps the app's default SharedPreferences for credentials, the payment channel, the instance id,
 * FCM token state and the privacy policy version. Reads go through a freshly fetched
 * SharedPreferences, and writes go through one editor created in the constructor. Creating an
 * instance first runs the credential migration. Credential and payment channel writes use commit
 * and so block until saved; the other setters use apply.
 */
package no.syrorix.mobillett.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import javax.annotation.Nonnull;

public class Preferences {

    /**
     * These are the stored key names; renaming one leaves existing saved values unreachable.
     */
    private static final String prefNum = "number";
    private static final String prefInstanceId = "instance_id";
    private static final String prefPw = "password";
    private static final String prefPurchaseCode = "purchasecode";
    private static final String prefPayment = "paymentchannel_id";
    private static final String prefFcmToken = "gcm_token";
    private static final String prefFcmTokenChanged = "fcm_token_changed";
    private static final String prefPrivacyPolicyVersion = "privacyPolicyVersion";

    /**
     * One editor is reused by every setter, and each setter commits or applies right away.
     */
    private SharedPreferences.Editor editor;
    private Context ctx;

    public Preferences(Context ctx) {
        this.ctx = ctx;
        editor = PreferenceManager.getDefaultSharedPreferences(this.ctx).edit();

        migrateCredentialsFromV4toV5();
    }

    private SharedPreferences getInstance() {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * If the legacy "cc_number" key is set and the stored number has no "__" yet, the number is
     * rewritten as old + "__" + current and the legacy key is removed, since putting null removes
     * it. Example: "111" and "222" become "111__222". The "__" check stops the migration from
     * running twice. If the number is empty, the legacy key is kept.
     */
    private void migrateCredentialsFromV4toV5() {

        final String ccNumberOld = getInstance().getString("cc_number", null);

        if (!TextUtils.isEmpty(ccNumberOld)) {

            final String currentNumber = getInstance().getString(prefNum, null);

            if (!TextUtils.isEmpty(currentNumber) && !currentNumber.contains("__")) {

                final String newNumber = ccNumberOld + "__" + currentNumber;

                editor.putString(prefNum, newNumber);
                editor.putString("cc_number", null);
                editor.commit();
            }
        }
    }

    /**
     * Missing keys read as "", so credentials count as present only when both values are stored
     * and non-empty.
     */
    public boolean credentialsExist() {
        return !getPassword().equals("") && !getNumber().equals("");
    }

    public void setCredentials(final String number, final String password) {
        editor.putString(prefNum, number);
        editor.putString(prefPw, password);
        editor.commit();
    }

    public String getPassword() {
        return getInstance().getString(prefPw, "");
    }

    public String getNumber() {
        return getInstance().getString(prefNum, "");
    }

    @Nonnull
    public String getPaymentChannelId() {
        return getInstance().getString(prefPayment, "");
    }

    public void setPaymentChannelId(@Nonnull String paymentChannelId) {
        editor.putString(prefPayment, paymentChannelId);
        editor.commit();
    }

    /**
     * Returns null when unset, unlike the other string getters here, which default to "".
     */
    public String getPurchaseCode() {
        return getInstance().getString(prefPurchaseCode, null);
    }

    /**
     * Removes only the number, the password and the purchase code; the payment channel, instance
     * id, tokens and policy version remain.
     */
    public void emptyCredentials() {
        editor.remove(prefPw);
        editor.remove(prefNum);
        editor.remove(prefPurchaseCode);
        editor.commit();
    }

    public String getInstanceId() {
        return getInstance().getString(prefInstanceId, "");
    }

    public void setInstanceId(String id) {
        editor.putString(prefInstanceId, id);
        editor.apply();
    }

    public void setFcmToken(String token) {
        editor.putString(prefFcmToken, token);
        editor.apply();
    }

    public String getFcmToken() {
        return getInstance().getString(prefFcmToken, null);
    }

    public boolean isFcmTokenChanged() {
        return getInstance().getBoolean(prefFcmTokenChanged, false);
    }

    public void setFcmTokenChanged(boolean changed) {
        editor.putBoolean(prefFcmTokenChanged, changed);
        editor.apply();
    }

    /**
     * Returns 0 when no version has been stored.
     */
    public int getPrivacyPolicyVersion() {
        return getInstance().getInt(prefPrivacyPolicyVersion, 0);
    }

    public void setPrivacyPolicyVersion(int version) {
        editor.putInt(prefPrivacyPolicyVersion, version);
        editor.apply();
    }
}

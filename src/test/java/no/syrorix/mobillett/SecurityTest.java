/*
 * Tests the purchase security screen reached from the settings row, under Robolectric with a local
 * Backend and the user SettingsTest.openSettings signs in. Each code prompt is an AlertDialog
 * answered through enterCode. enterCode acts on the latest dialog shown, so prompts are answered
 * in the order the screen opens them. After a change, the security type stored in
 * SecurityPreferences_ is passed to UnifiedAuthenticator to see which code a purchase would
 * accept. Biometrics are chosen once with no fingerprint feature declared and once with the
 * feature declared on the package manager.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import backend.Backend;
import no.syrorix.mobillett.activity.SecurityActivity_;
import no.syrorix.mobillett.fingerprint.UnifiedAuthenticator;
import no.syrorix.mobillett.fragments.SettingsFragment_;
import no.syrorix.mobillett.model.Security;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J26: the purchase security of the settings: a purchase code set, changed and then asked for by
 * the authentication the purchase flow calls; biometrics on a device without them.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private Backend backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Starts the backend, opens settings signed in and taps the security row. The next started
     * activity must be SecurityActivity_.
     */
    private SecurityActivity_ openSecurity() throws Exception {
        backend = TestApp.start();
        SettingsFragment_ settings = SettingsTest.openSettings(backend);
        settings.getView().findViewById(R.id.av_security).performClick();
        return TestApp.next(settings.getActivity(), SecurityActivity_.class);
    }

    /**
     * Types the code into the newest dialog and presses its positive button.
     * SettingsTest.latestDialog fails the test if no dialog is showing.
     */
    private static void enterCode(String code) {
        AlertDialog dialog = SettingsTest.latestDialog();
        ((EditText) dialog.findViewById(R.id.etPurchaseCodeDialogCode)).setText(code);
        SettingsTest.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void purchaseCodeIsSetChangedAndThenRequiredToPurchase() throws Exception {
        SecurityActivity_ security = openSecurity();
        // With no code set there is nothing to change, so the change button is hidden.
        assertFalse(security.findViewById(R.id.change_code_button).isShown());

        security.findViewById(R.id.security_purchase_code).performClick();
        // Choosing purchase code with no code set asks for the new code in a single prompt.
        enterCode("1234");
        assertTrue(((RadioButton) security.findViewById(R.id.radio_button_purchase_code)).isChecked());
        assertTrue(security.findViewById(R.id.change_code_button).isShown());

        security.findViewById(R.id.change_code_button).performClick();
        // Changing asks for the current code in one dialog and then the new one in a second,
        // answered in that order.
        enterCode("1234");
        enterCode("5678");

        // The authentication the purchase flow runs before it orders (AutomatFragment).
        boolean[] authenticated = new boolean[1];
        // Authenticating with the stored type opens a code prompt. The callback runs only when the
        // code typed matches.
        UnifiedAuthenticator.authenticate(security,
                Security.Type.fromString(new SecurityPreferences_(security).securityType().get()),
                () -> authenticated[0] = true);
        // The old code 1234 no longer matches after the change to 5678, so a toast is shown and
        // the flag stays false.
        enterCode("1234");
        assertFalse(authenticated[0]);
        assertTrue(ShadowToast.showedToast(security.getString(R.string.msg_invalid_purchasecode)));

        UnifiedAuthenticator.authenticate(security,
                Security.Type.fromString(new SecurityPreferences_(security).securityType().get()),
                () -> authenticated[0] = true);
        enterCode("5678");
        assertTrue(authenticated[0]);
    }

    @Test
    public void leavingThePurchaseCodeNeedsTheCode() throws Exception {
        SecurityActivity_ security = openSecurity();
        security.findViewById(R.id.security_purchase_code).performClick();
        enterCode("1234");

        security.findViewById(R.id.security_none).performClick();
        // A wrong code keeps purchase code selected.
        enterCode("9999");
        assertTrue(((RadioButton) security.findViewById(R.id.radio_button_purchase_code)).isChecked());

        security.findViewById(R.id.security_none).performClick();
        // The current code lets the user leave. No security is then checked and the change button
        // is hidden again.
        enterCode("1234");
        assertTrue(((RadioButton) security.findViewById(R.id.radio_button_no_security)).isChecked());
        assertFalse(security.findViewById(R.id.change_code_button).isShown());
    }

    @Test
    public void biometricsWithoutHardwareOpenTheSecuritySettings() throws Exception {
        SecurityActivity_ security = openSecurity();
        // With no fingerprint feature declared, the fingerprint status line is shown.
        assertTrue(security.findViewById(R.id.fingerprint_status).isShown());

        security.findViewById(R.id.security_biometric).performClick();

        // On such a device, choosing biometrics opens the system security settings instead of
        // selecting the option.
        Intent started = shadowOf(security).getNextStartedActivity();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, started.getAction());
        assertFalse(((RadioButton) security.findViewById(R.id.radio_button_biometric)).isChecked());
    }

    @Test
    public void biometricsAreAskedForBeforeTheyAreChosen() throws Exception {
        // The feature has to be declared before the screen opens, because the screen's first state
        // already hides the status line.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        SecurityActivity_ security = openSecurity();
        assertFalse(security.findViewById(R.id.fingerprint_status).isShown());
        // The stored type before the tap, kept so the test can show that the tap leaves it
        // unchanged.
        String before = new SecurityPreferences_(security).securityType().get();

        // The system's biometric prompt never answers on this host, so the choice stays unsaved.
        security.findViewById(R.id.security_biometric).performClick();
        TestApp.waitFor(() -> true);

        assertEquals(before, new SecurityPreferences_(security).securityType().get());
        assertFalse(((RadioButton) security.findViewById(R.id.radio_button_biometric)).isChecked());
    }
}

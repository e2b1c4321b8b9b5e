/*
 * Walks through sign-up under Robolectric against a local Backend. The flow starts at the login
 * button of the ticket list, goes through the number screen and its country code picker to the PIN
 * screen, and returns to the main screen. Robolectric's shadows only record activity starts, so
 * each next activity is built with Robolectric.buildActivity from the recorded intent. Results are
 * handed back by hand with receiveResult. openRegistration fills the fields main and register,
 * which the first test later needs to return the registration result. The tests read the issued
 * PIN from the backend with getPin.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import backend.Backend;
import no.syrorix.mobillett.activity.CountryCodeActivity_;
import no.syrorix.mobillett.activity.RegisterActivity_;
import no.syrorix.mobillett.activity.RegisterPinActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.SplashScreenActivity_;
import no.syrorix.mobillett.activity.TermsActivity_;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * J2 and J3: registering a phone number with its country code, the PIN the stand-in writes to its
 * log and the sign-in it gives, from the login prompt of the tickets screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Started in openRegistration and stopped after each test by stopBackend.
     */
    private Backend backend;

    /**
     * Controller of the main screen. The first test keeps it to feed the registration result back
     * and to drive the screen through start and resume.
     */
    private ActivityController<SideMenuActivity_> main;

    /**
     * The recorded login start. Its intent and request code are the ones the registration result
     * answers to.
     */
    private ShadowActivity.IntentForResult register;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void signInFromTheTicketListThroughThePinLoadsTheUser() throws Exception {
        RegisterActivity_ registerActivity = openRegistration();
        TextView privacy = registerActivity.findViewById(R.id.privacy_policy_text);
        // The privacy text fills in after the screen opens, and its first link must end in the
        // backend's privacy policy path.
        TestApp.waitFor(() -> privacy.getText().length() > 0);
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.getText().length(), URLSpan.class);
        assertTrue(links[0].getURL().endsWith("/api/privacypolicy"));

        registerActivity.findViewById(R.id.cc).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(registerActivity).getNextStartedActivityForResult();
        assertEquals(CountryCodeActivity_.class.getName(), picker.intent.getComponent().getClassName());
        // A start for a result is also queued as a plain start. Reading it here keeps the picker
        // from being taken for a later start.
        shadowOf(registerActivity).getNextStartedActivity();
        CountryCodeActivity_ countryCodes = Robolectric.buildActivity(CountryCodeActivity_.class, picker.intent).setup().get();
        RecyclerView list = countryCodes.findViewById(R.id.country_code_list_view);
        // The list loads after the screen opens. At least two rows must be laid out, because the
        // second one is clicked.
        TestApp.waitFor(() -> list.getChildCount() > 1);
        // Picking a row finishes the picker with a result; for the second row that result is +46,
        // as asserted below.
        list.getChildAt(1).performClick();
        assertTrue(countryCodes.isFinishing());
        // The result goes back by hand with the intent the picker was started with, since the two
        // activities were built separately.
        shadowOf(registerActivity).receiveResult(picker.intent, shadowOf(countryCodes).getResultCode(),
                shadowOf(countryCodes).getResultIntent());
        assertEquals("+46", ((EditText) registerActivity.findViewById(R.id.cc)).getText().toString());

        ((EditText) registerActivity.findViewById(R.id.phoneNumber)).setText("701234567");
        registerActivity.findViewById(R.id.fetch_key_button).performClick();
        // Asking for a key opens the PIN screen and closes the number screen.
        RegisterPinActivity_ pinActivity = TestApp.next(registerActivity, RegisterPinActivity_.class);
        assertTrue(registerActivity.isFinishing());

        ((EditText) pinActivity.findViewById(R.id.etUserprofilePin)).setText(backend.getPin("46", "701234567"));
        pinActivity.findViewById(R.id.btnUserprofilePinNext).performClick();
        // Verification finishes in the background. By the time the screen finishes, it must have
        // set RESULT_OK and stored credentials.
        TestApp.waitFor(pinActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pinActivity).getResultCode());
        assertTrue(new Preferences(pinActivity).credentialsExist());

        // The result goes to the main screen (FLAG_ACTIVITY_FORWARD_RESULT); with the root reset it
        // restarts at the splash screen, which loads the new user and asks for the terms.
        shadowOf(main.get()).receiveResult(register.intent, Activity.RESULT_OK, null);
        // Restarting the stopped main screen lets it act on the result. The splash screen then
        // opens the terms screen for a result.
        main.start().resume();
        SplashScreenActivity_ splash = TestApp.next(main.get(), SplashScreenActivity_.class);
        TermsActivity_ terms = TestApp.next(splash, TermsActivity_.class);
        terms.findViewById(R.id.accept).performClick();
        TestApp.waitFor(terms::isFinishing);
        // The acceptance is delivered to the splash screen with the intent it started the terms
        // screen with, so the splash screen can go on to the signed-in main screen.
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent,
                shadowOf(terms).getResultCode(), null);
        SideMenuActivity_ signedIn = TestApp.next(splash, SideMenuActivity_.class);
        assertTrue(((MobillettApplication) RuntimeEnvironment.getApplication()).isLoggedIn());

        signedIn.navigateTo(R.id.side_menu_item_settings);
        TestApp.waitFor(() -> true);
        // The settings page shows the number as the plus sign and country code, a space, then the
        // national number.
        assertTrue(TestApp.texts(signedIn.findViewById(R.id.side_menu_content)).contains("+46 701234567"));
    }

    @Test
    public void anEmptyOrInvalidNumberShowsItsErrorAndAsksForNoPin() throws Exception {
        RegisterActivity_ registerActivity = openRegistration();
        TextInputLayout wrapper = registerActivity.findViewById(R.id.phoneNumberWrapper);
        EditText number = registerActivity.findViewById(R.id.phoneNumber);

        registerActivity.findViewById(R.id.fetch_key_button).performClick();
        // An empty field puts the empty-number error on the wrapper when the button is tapped.
        assertEquals(registerActivity.getString(R.string.error_mobile_number_empty), wrapper.getError().toString());

        // A leading zero is refused with its own message, which replaces the empty-number error.
        number.setText("0123");
        registerActivity.findViewById(R.id.fetch_key_button).performClick();
        assertEquals(registerActivity.getString(R.string.error_mobile_number_starts_with_zero), wrapper.getError().toString());

        TestApp.waitFor(() -> true);
        // Neither tap may start the PIN screen or make the backend issue a PIN for 47 and 0123.
        assertNull(shadowOf(registerActivity).getNextStartedActivity());
        assertNull(backend.getPin("47", "0123"));
    }

    @Test
    public void aWrongPinShowsTheErrorAndLeavesNoCredentials() throws Exception {
        RegisterActivity_ registerActivity = openRegistration();
        ((EditText) registerActivity.findViewById(R.id.phoneNumber)).setText("41234567");
        registerActivity.findViewById(R.id.fetch_key_button).performClick();
        RegisterPinActivity_ pinActivity = TestApp.next(registerActivity, RegisterPinActivity_.class);

        String pin = backend.getPin(((EditText) registerActivity.findViewById(R.id.cc)).getText().toString(), "41234567");
        // Adds one and wraps within four digits, so the PIN typed is always a different four-digit
        // value: 0042 becomes 0043, and 9999 becomes 10000 % 10000 = 0, written "0000".
        String wrongPin = String.format("%04d", (Integer.parseInt(pin) + 1) % 10000);
        ((EditText) pinActivity.findViewById(R.id.etUserprofilePin)).setText(wrongPin);
        pinActivity.findViewById(R.id.btnUserprofilePinNext).performClick();
        TextInputLayout wrapper = pinActivity.findViewById(R.id.pin_input_wrapper);
        // An error on the wrapper marks the refused PIN. The screen must then stay open with no
        // credentials stored.
        TestApp.waitFor(() -> wrapper.getError() != null);

        assertFalse(pinActivity.isFinishing());
        assertFalse(new Preferences(pinActivity).credentialsExist());
    }

    /**
     * Starts the app signed out, opens the tickets screen and taps its login prompt.
     */
    private RegisterActivity_ openRegistration() throws Exception {
        backend = TestApp.start();
        Activity splash = TestApp.launch();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the start the splash screen records. Polling
        // goes on until that start appears.
        TestApp.waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // setup takes the main screen through create, start and resume, so its view tree exists
        // before navigating.
        main = Robolectric.buildActivity(SideMenuActivity_.class, started[0]).setup();
        main.get().navigateTo(R.id.side_menu_item_ticket_list);
        TestApp.waitFor(() -> true);

        main.get().findViewById(R.id.login_button).performClick();
        register = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(RegisterActivity_.class.getName(), register.intent.getComponent().getClassName());
        // The login prompt must start registration for a result with REQUEST_REGISTER, which the
        // main screen later matches.
        assertEquals(SideMenuActivity_.REQUEST_REGISTER, register.requestCode);
        // Drops the same start from the plain queue, as with the country code picker.
        shadowOf(main.get()).getNextStartedActivity();
        // Pausing and stopping the main screen puts it in the background, as the opening of
        // registration would. The first test resumes it afterwards.
        main.pause().stop();
        return Robolectric.buildActivity(RegisterActivity_.class, register.intent).setup().get();
    }
}

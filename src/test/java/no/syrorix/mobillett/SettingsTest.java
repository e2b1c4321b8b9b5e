/*
 * Drives the settings page of the side-menu activity under Robolectric against a local Backend,
 * signed out and signed in as 47 41234567. SecurityTest also uses the static helpers openSettings,
 * subtitle, latestDialog and press. openSettings signs in, launches and selects the settings item.
 * It returns only once the content and the credit-card subtitle show, so the rows read afterwards
 * hold loaded data. Changes are checked in the views and, through getUser(USER), in the user
 * record the backend keeps. The sub-user test links two accounts over plain HTTP with post before
 * the app launches.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import backend.Backend;
import no.syrorix.mobillett.activity.CreditCardListActivity_;
import no.syrorix.mobillett.activity.PaymentChannelSelectionActivity_;
import no.syrorix.mobillett.activity.RefillSelectAmountActivity_;
import no.syrorix.mobillett.activity.RegisterActivity_;
import no.syrorix.mobillett.activity.SecurityActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.SubUsersActivity_;
import no.syrorix.mobillett.fragments.SettingsFragment_;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J22 and J23: the settings screen of the main screen, its rows, the e-mail and auto-receipt
 * settings and the choice of the default payment channel.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The key getUser takes for the test user: country code and number joined by two underscores.
     */
    static final String USER = "47__41234567";

    private Backend backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }


    /**
     * Signs the test user in, starts the app and opens the settings item of the side menu, as
     * the user does.
     */
    static SettingsFragment_ openSettings(Backend backend) throws Exception {
        TestApp.signIn(backend, "47", "41234567", true);
        SideMenuActivity_ main = TestApp.next(TestApp.launch(), SideMenuActivity_.class);
        ((NavigationView) main.findViewById(R.id.side_menu_navigation_view)).getMenu()
                .performIdentifierAction(R.id.side_menu_item_settings, 0);
        // The content fragment is replaced after the menu call returns, so the test waits for a
        // SettingsFragment_ before casting.
        TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.side_menu_content) instanceof SettingsFragment_);
        SettingsFragment_ settings = (SettingsFragment_) main.getSupportFragmentManager().findFragmentById(R.id.side_menu_content);
        // The content wrapper shows once the user is loaded. A non-empty credit-card subtitle
        // shows that card data have arrived too.
        TestApp.waitFor(() -> settings.getView().findViewById(R.id.content_wrapper).isShown()
                && !subtitle(settings, R.id.av_credit_cards).isEmpty());
        return settings;
    }

    /**
     * Rows reuse the subtitle id, so the search starts from the given row and reads only that
     * row's subtitle.
     */
    static String subtitle(SettingsFragment_ settings, int row) {
        return ((TextView) settings.getView().findViewById(row).findViewById(R.id.subtitle)).getText().toString();
    }

    /**
     * ShadowDialog keeps the last dialog created. The assertion fails the test when there is none
     * or it is hidden, so callers get a showing dialog and need no null check.
     */
    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestApp.waitFor(() -> true);
    }

    @Test
    public void signedOutSettingsAskToLogIn() throws Exception {
        backend = TestApp.start();
        SideMenuActivity_ main = TestApp.next(TestApp.launch(), SideMenuActivity_.class);
        ((NavigationView) main.findViewById(R.id.side_menu_navigation_view)).getMenu()
                .performIdentifierAction(R.id.side_menu_item_settings, 0);
        // Signed out, the login view may not exist yet, so it is checked for null before isShown.
        TestApp.waitFor(() -> main.findViewById(R.id.login_view) != null && main.findViewById(R.id.login_view).isShown());

        assertFalse(main.findViewById(R.id.content_wrapper).isShown());
        main.findViewById(R.id.login_button).performClick();
        // Login here starts RegisterActivity_ as a plain start, read from the plain queue.
        assertEquals(RegisterActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        backend = TestApp.start();
        SettingsFragment_ settings = openSettings(backend);
        View view = settings.getView();

        assertEquals("+47 41234567", subtitle(settings, R.id.username));
        // rows and screens are parallel: the row at each index must open the activity class at the
        // same index.
        int[] rows = {R.id.payment_channel, R.id.refill, R.id.av_credit_cards, R.id.sub_users, R.id.av_security};
        Class<?>[] screens = {PaymentChannelSelectionActivity_.class, RefillSelectAmountActivity_.class,
                CreditCardListActivity_.class, SubUsersActivity_.class, SecurityActivity_.class};
        for (int i = 0; i < rows.length; i++) {
            assertTrue(view.findViewById(rows[i]).isShown());
            view.findViewById(rows[i]).performClick();
            // Each start is taken from the queue right after its click, so each round reads only
            // its own row's start.
            Intent started = shadowOf(settings.getActivity()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        view.findViewById(R.id.notifications).performClick();
        Intent notifications = shadowOf(settings.getActivity()).getNextStartedActivity();
        // Notifications opens the system's per-app notification page for this package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals(settings.getContext().getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void emailIsChangedAndAutoReceiptSwitchedOn() throws Exception {
        backend = TestApp.start();
        SettingsFragment_ settings = openSettings(backend);

        settings.getView().findViewById(R.id.email).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etUserDataDialogEmail)).setText("rider@example.com");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The new e-mail must first reach the backend's user record and then appear as the row's
        // subtitle.
        TestApp.waitFor(() -> "rider@example.com".equals(backend.getUser(USER).get("email").getAsString()));
        TestApp.waitFor(() -> subtitle(settings, R.id.email).equals("rider@example.com"));

        View autoReceipt = settings.getView().findViewById(R.id.autoreceipt);
        assertTrue(autoReceipt.isShown());
        autoReceipt.performClick();
        // With an e-mail on file, tapping the row switches auto-receipt on at once, with no
        // dialog.
        TestApp.waitFor(() -> backend.getUser(USER).get("hasAutoReceipt").getAsBoolean());
        assertTrue(((CompoundButton) autoReceipt.findViewById(R.id.switch_button)).isChecked());
    }

    @Test
    public void autoReceiptWithoutEmailAsksForTheEmailFirst() throws Exception {
        backend = TestApp.start();
        SettingsFragment_ settings = openSettings(backend);

        // Without an e-mail on file, the tap opens the e-mail dialog with an empty field instead
        // of switching.
        settings.getView().findViewById(R.id.autoreceipt).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("", ((EditText) dialog.findViewById(R.id.etUserDataDialogEmail)).getText().toString());
        // Cancelling the dialog leaves the switch off and the backend's flag false.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        TestApp.waitFor(() -> !((CompoundButton) settings.getView().findViewById(R.id.autoreceipt)
                .findViewById(R.id.switch_button)).isChecked());
        assertFalse(backend.getUser(USER).get("hasAutoReceipt").getAsBoolean());
    }

    @Test
    public void chosenChannelBecomesTheDefault() throws Exception {
        backend = TestApp.start();
        SettingsFragment_ settings = openSettings(backend);

        settings.getView().findViewById(R.id.payment_channel).performClick();
        PaymentChannelSelectionActivity_ selection = TestApp.next(settings.getActivity(), PaymentChannelSelectionActivity_.class);
        RecyclerView list = selection.findViewById(R.id.payment_channels_list);
        // Index of the last laid-out row whose text starts with "SMS". If none does it stays -1,
        // getChildAt returns null and the click below throws.
        int sms = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.texts(list.getChildAt(i)).startsWith("SMS")) {
                sms = i;
            }
        }
        list.getChildAt(sms).performClick();

        MobillettApplication app = (MobillettApplication) RuntimeEnvironment.getApplication();
        // The choice is stored at once in the app's preferences with the channel id "sms".
        assertEquals("sms", app.getPrefs().getPaymentChannelId());
        selection.finish();
        // Calling onResume directly makes the fragment read the new default, as coming back to it
        // would.
        settings.onResume();
        TestApp.waitFor(() -> subtitle(settings, R.id.payment_channel).startsWith("SMS"));
    }

    @Test
    public void subUserSeesTheParentAndLeavesIt() throws Exception {
        backend = TestApp.start();
        MobillettApplication app = (MobillettApplication) RuntimeEnvironment.getApplication();
        // The parent signs in first, so its stored number and password can authorise the
        // invitation below.
        TestApp.signIn(backend, "47", "41234567", true);
        JsonObject invitation = new JsonObject();
        invitation.addProperty("name", "Kari");
        invitation.addProperty("countryCode", 47);
        invitation.addProperty("mobileNumber", 98765432);
        // Posts the invitation as JSON to the subusers endpoint with Basic authorization built
        // from the parent's number and password; the backend must answer 200.
        assertEquals(200, post(backend.getApiUrl() + "user/subusers", "application/json", invitation.toString(),
                app.getPrefs().getNumber() + ":" + app.getPrefs().getPassword()));
        // Signing in with the invited number leaves the app running as that user for the screens
        // below.
        TestApp.signIn(backend, "47", "98765432", true);
        // The parent's first sub-user entry holds the path of its invitation page. That page is
        // answered below as a form post with no credentials.
        String page = backend.getUser(USER).getAsJsonArray("subUsers").get(0).getAsJsonObject().get("invitation").getAsString();
        // page is only a path, so the URL is built from the loopback address and the backend's
        // port.
        assertEquals(200, post("http://127.0.0.1:" + backend.getPort() + page, "application/x-www-form-urlencoded",
                "answer=accept", null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        SideMenuActivity_ main = TestApp.next(TestApp.launch(), SideMenuActivity_.class);
        ((NavigationView) main.findViewById(R.id.side_menu_navigation_view)).getMenu()
                .performIdentifierAction(R.id.side_menu_item_settings, 0);
        TestApp.waitFor(() -> main.findViewById(R.id.sub_user_wrapper) != null && main.findViewById(R.id.sub_user_wrapper).isShown());
        // For a sub-user, the row for managing sub-users is hidden and the parent is shown
        // instead.
        assertFalse(main.findViewById(R.id.sub_users).isShown());
        // The parent's number 41234567 is shown as 412, 34 and 567, separated by non-breaking
        // spaces.
        assertEquals("412\u00A034\u00A0567", ((TextView) main.findViewById(R.id.parent_user_chip)).getText().toString());

        main.findViewById(R.id.remove_button).performClick();
        // Confirms the removal in the dialog the remove button opens.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> !main.findViewById(R.id.sub_user_wrapper).isShown());
        // The removal is checked in three places: the backend's parent record, the app's user and
        // a toast.
        assertEquals(0, backend.getUser(USER).getAsJsonArray("subUsers").size());
        assertFalse(app.getUser().isSubUser());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.toast_superuser_removed)));
    }

    /**
     * Sends one POST with the given content type and UTF-8 body and returns the HTTP status code.
     * Non-null credentials go as Basic authorization, the base64 of the text passed in.
     */
    private static int post(String url, String type, String body, String credentials) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", type);
        if (credentials != null) {
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        connection.setDoOutput(true);
        // try-with-resources closes the body stream before the status is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }
}

/*
 * One Robolectric journey through the settings' sub-user screens. The list screen is opened from
 * settings and a sub-user is added by hand on the add screen. That sub-user is then renamed, sent
 * the request again and deleted, while a second client changes the account behind the screen.
 * Activities are built with Robolectric controllers from the intents the app starts, and results
 * between them are handed over with receiveResult. After each step the test polls the backend's
 * stored user through subUsers and checks the texts the list shows.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.Backend;
import no.syrorix.mobillett.activity.AddSubUserActivity_;
import no.syrorix.mobillett.activity.CountryCodeActivity;
import no.syrorix.mobillett.activity.SubUsersActivity_;
import no.syrorix.mobillett.fragments.SettingsFragment_;
import no.syrorix.mobillett.utility.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J27: the sub-users of the settings: one added by hand, renamed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SubUsersTest {

    private Backend backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void subUserAddedByHandIsRenamedAndDeleted() throws Exception {
        backend = TestApp.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        SettingsFragment_ settings = SettingsTest.openSettings(backend);
        settings.getView().findViewById(R.id.sub_users).performClick();
        // The click only records the intent; the list screen is built from it below.
        Intent intent = shadowOf(settings.getActivity()).getNextStartedActivity();
        // The controller is kept so the list screen can be paused and resumed around the add
        // screen and the outside changes.
        ActivityController<SubUsersActivity_> controller = Robolectric.buildActivity(SubUsersActivity_.class, intent).setup();
        SubUsersActivity_ subUsers = controller.get();
        TestApp.waitFor(() -> subUsers.findViewById(R.id.empty_view).isShown());

        subUsers.findViewById(R.id.add_subuser).performClick();
        AlertDialog choice = SettingsTest.latestDialog();
        // The neutral button is the choice that leads to the hand-entry screen, which TestApp.next
        // checks by class.
        SettingsTest.press(choice, DialogInterface.BUTTON_NEUTRAL);
        AddSubUserActivity_ add = TestApp.next(subUsers, AddSubUserActivity_.class);
        // The list screen is paused while the add screen is in front, as Android would do.
        controller.pause();
        // A German number of ten digits, above the range of an int.
        add.findViewById(R.id.cc).performClick();
        // The country picker's result is handed back by hand, with the code as an int extra.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(CountryCodeActivity.COUNTRY_CODE_EXTRA_NAME, 49));
        EditText number = add.findViewById(R.id.phoneNumber);
        // Each key is sent down and then up. Only the digits reach the field, so X and Q are
        // dropped.
        for (int key : new int[]{KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_Q}) {
            number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("98", number.getText().toString());
        // Appending skips the key handling, so the number becomes 9876543210, which is larger than
        // Integer.MAX_VALUE (2147483647).
        number.append("76543210");
        ((EditText) add.findViewById(R.id.name_view)).setText("Kari ");
        add.findViewById(R.id.add_subuser_button).performClick();
        assertTrue(add.isFinishing());
        // The add screen's result reaches the list screen only when handed over by hand. It is
        // delivered before the resume, the order in which Android delivers a result.
        shadowOf(subUsers).receiveResult(new Intent(subUsers, AddSubUserActivity_.class), Activity.RESULT_OK,
                shadowOf(add).getResultIntent());
        controller.resume();

        // The add is confirmed in a new dialog, which is told apart from the choice dialog by
        // identity.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != choice);
        SettingsTest.press(SettingsTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> subUsers().size() == 1);
        JsonObject added = subUsers().get(0).getAsJsonObject();
        // The ten-digit number is stored whole as text and the name without its trailing space; a
        // newly added sub-user is PENDING.
        assertEquals("49", added.get("countryCode").getAsString());
        assertEquals("9876543210", added.get("mobileNumber").getAsString());
        assertEquals("Kari", added.get("name").getAsString());
        assertEquals("PENDING", added.get("status").getAsString());
        RecyclerView list = subUsers.findViewById(R.id.subusers_list);
        TestApp.waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        AlertDialog rename = SettingsTest.latestDialog();
        ((EditText) rename.findViewById(R.id.name_view)).setText("Kari Nordmann");
        SettingsTest.press(rename, DialogInterface.BUTTON_POSITIVE);
        // First the backend's record, then the row's text must show the new name.
        TestApp.waitFor(() -> "Kari Nordmann".equals(subUsers().get(0).getAsJsonObject().get("name").getAsString()));
        TestApp.waitFor(() -> TestApp.texts(list).contains("Kari Nordmann"));

        TestApp.pick(popup(list), R.id.popup_action_resend);
        SettingsTest.press(SettingsTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> ShadowToast.showedToast(subUsers.getString(R.string.subuser_request_sent)));
        // Resending the request leaves the count at one.
        assertEquals(1, subUsers().size());

        // Kari's menu stays open while the user is away and another phone of the account replaces
        // her by Ola; back on the screen Ola takes Kari's row, and the menu still deletes Kari.
        ListView menu = popup(list);
        // While the screen is paused, the account is changed through the API with the app's stored
        // credentials, as another phone would do.
        controller.pause();
        Preferences prefs = new Preferences(subUsers);
        String credentials = prefs.getNumber() + ":" + prefs.getPassword();
        JsonObject shown = TestApp.call("GET", backend.getApiUrl() + "user/subusers", null, credentials);
        // The only listed sub-user is removed through its own self link.
        TestApp.call("DELETE", shown.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonObject("links")
                .getAsJsonObject("self").get("href").getAsString(), null, credentials);
        // The replacement is posted with the country code and the number as JSON numbers.
        JsonObject ola = new JsonObject();
        ola.addProperty("name", "Ola");
        ola.addProperty("countryCode", 47);
        ola.addProperty("mobileNumber", 91234567);
        TestApp.call("POST", backend.getApiUrl() + "user/subusers", ola.toString(), credentials);
        controller.resume();
        TestApp.waitFor(() -> TestApp.texts(list).contains("Ola"));
        // The toast count is taken before the delete, so the wait below sees the delete's toast
        // whatever its text.
        int toasts = ShadowToast.shownToastCount();
        // The menu opened before the change is used, so this delete is for the sub-user who is
        // already gone.
        TestApp.pick(menu, R.id.popup_action_delete);
        SettingsTest.press(SettingsTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The sub-user who took the row is untouched by that delete.
        assertEquals(1, subUsers().size());
        assertEquals("Ola", subUsers().get(0).getAsJsonObject().get("name").getAsString());

        // A fresh menu on the first row now deletes the remaining sub-user.
        TestApp.pick(popup(list), R.id.popup_action_delete);
        SettingsTest.press(SettingsTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> subUsers().size() == 0);
        TestApp.waitFor(() -> subUsers.findViewById(R.id.empty_view).isShown());
    }

    /**
     * Opens the first row's menu and returns its items.
     */
    private static ListView popup(RecyclerView list) {
        // getChildAt(0) is the first laid-out row. With no rows it is null and the lookup throws.
        return TestApp.popupMenu(list.getChildAt(0).findViewById(R.id.popup_menu_button));
    }

    private JsonArray subUsers() {
        // This reads the sub-users the backend stores for SettingsTest.USER, so each call sees the
        // latest state.
        return backend.getUser(SettingsTest.USER).getAsJsonArray("subUsers");
    }
}

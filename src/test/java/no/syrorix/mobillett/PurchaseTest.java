/*
 * Drives the main ticket screen under Robolectric against an in-process backend. It picks payment
 * channels, ticket types and sub-menus by tapping list rows found by their text, then checks
 * either the order the backend records or the screen the app starts instead. Each test starts the
 * backend through signedInMain, signedInMainController or directly, and stores it in the backend
 * field so stopBackend can stop it after the test. Lists and dialogs fill in asynchronously, so
 * the helpers poll through TestApp.waitFor instead of reading views at once. started must run
 * before a test reads started activities, so that screens the main screen opens for result while
 * starting up are not taken for the purchase's.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import backend.Backend;
import no.syrorix.mobillett.activity.CreditCardListActivity_;
import no.syrorix.mobillett.activity.CreditCardWebActivity_;
import no.syrorix.mobillett.activity.ExternalPaymentAppActivity_;
import no.syrorix.mobillett.activity.RefillSelectAmountActivity_;
import no.syrorix.mobillett.activity.RegisterActivity_;
import no.syrorix.mobillett.activity.ResultDeliveryActivity;
import no.syrorix.mobillett.activity.SideMenuActivity;
import no.syrorix.mobillett.activity.SubMenuSelectionActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.dialog.ConfirmationDialogFragment;
import no.syrorix.mobillett.model.Security;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J5, J6, J8: buying tickets in the purchase menu points up to the order the stand-in prices.
 */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen, so the buy drawer lays out all its payment channels.
@Config(qualifiers = "w411dp-h891dp")
public class PurchaseTest {

    /**
     * Set by each test before anything else. It stays null only if a test fails before starting
     * the backend, which is why stopBackend checks it.
     */
    private Backend backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void singleTicketsAreOrderedThroughSms() throws Exception {
        SideMenuActivity_ main = signedInMain();
        RecyclerView types = main.findViewById(R.id.ticket_type_list);
        // The ticket types load asynchronously; until the Adult row is laid out, neither the
        // drawer nor a tap has anything to act on.
        waitForRows(types, "Adult");

        // The handle opens the drawer, whose channel rows span their list and show their names.
        RecyclerView channels = main.findViewById(R.id.payment_channels_list);
        main.findViewById(R.id.drag_handle).performClick();
        // Each check idles the main looper for 20 ms so the drawer's opening and the channel
        // list's layout advance. The check passes once four channel rows are attached.
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return channels.getChildCount() == 4;
        });
        for (int i = 0; i < channels.getChildCount(); i++) {
            // Every row must fill the list's width and keep a visible name, so a row is never laid
            // out collapsed inside the drawer.
            assertEquals(channels.getWidth(), channels.getChildAt(i).getWidth());
            assertTrue(channels.getChildAt(i).findViewById(R.id.tv_payment_name).getWidth() > 0);
        }
        // SMS tapped twice: the second tap comes as the list reloads the channels, before it has
        // laid out its rows again.
        View sms = row(channels, "SMS");
        // The first tap selects SMS and makes the list reload. The loop runs one queued
        // main-looper task at a time until the tapped view loses its adapter position, which means
        // the reload has detached it. It stops after 1000 tries, about ten seconds with the
        // sleeps, so a reload that never comes cannot hang the test.
        sms.performClick();
        for (int i = 0; i < 1000 && channels.getChildAdapterPosition(sms) != RecyclerView.NO_POSITION; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        // This tap lands on the detached row. The order checked below must still carry the sms
        // channel, so the stale tap may neither change the selection nor fail.
        sms.performClick();
        waitForRows(types, "Adult");
        // Three taps give three adult tickets; the stale minus tap below takes one off, which
        // leaves the quantity of 2 asserted in the order.
        click(types, "Adult");
        click(types, "Adult");
        click(types, "Adult");
        // The list redraws its rows once a minute; a tap on a row's minus before the list has laid
        // them out again takes one ticket off that row.
        View adult = row(types, "Adult");
        // Same wait as for the channels, but with up to 10000 single tasks and no sleep. Each
        // runOneTask runs the next queued task, so the once-a-minute redraw is reached without
        // idling a real minute.
        for (int i = 0; i < 10000 && types.getChildAdapterPosition(adult) != RecyclerView.NO_POSITION; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Minus on a row that is no longer laid out; the order must still show 3 − 1 = 2 adults.
        adult.findViewById(R.id.remove_button).performClick();
        click(types, "Child");
        main.findViewById(R.id.buy_button).performClick();
        confirm(main);

        TestApp.waitFor(() -> backend.getLastOrder() != null);
        JsonObject order = backend.getLastOrder();
        // Elements come in list order: adult type 101 with quantity 2, then child type 102 with
        // quantity 1. amount is the backend's total for that selection.
        assertEquals("sms", order.get("paymentChannelId").getAsString());
        assertEquals("Z1", order.get("fromId").getAsString());
        JsonArray elements = order.getAsJsonArray("elements");
        assertEquals("101", elements.get(0).getAsJsonObject().get("typeId").getAsString());
        assertEquals(2, elements.get(0).getAsJsonObject().get("quantity").getAsInt());
        assertEquals("102", elements.get(1).getAsJsonObject().get("typeId").getAsString());
        assertEquals(1, elements.get(1).getAsJsonObject().get("quantity").getAsInt());
        assertEquals(100.0, order.get("amount").getAsDouble(), 0.001);
        // An SMS purchase goes on by starting ResultDeliveryActivity for result; reading it also
        // takes it off the main screen's queue.
        Intent payment = nextForResult(main).intent;
        assertEquals(ResultDeliveryActivity.class.getName(), payment.getComponent().getClassName());
    }

    @Test
    public void periodTicketIsOrderedThroughThePaymentAppAfterThePurchaseCode() throws Exception {
        SideMenuActivity_ main = signedInMain();
        // With purchase-code security and a stored code, confirming the purchase is followed by a
        // code dialog instead of the order being sent at once.
        new SecurityPreferences_(main).edit().securityType().put(Security.Type.PURCHASE_CODE.toString())
                .purchaseCode().put("2468").apply();
        open(main, "Period tickets");
        RecyclerView durations = main.findViewById(R.id.duration_list);
        RecyclerView types = main.findViewById(R.id.ticket_type_list);
        // Period tickets show a duration list next to the type list; a type is only priced once a
        // duration is chosen, so the test waits for it.
        waitForRows(durations, "7");

        click(main.findViewById(R.id.payment_channels_list), "Example Pay");
        click(durations, "7");
        click(types, "Child");
        main.findViewById(R.id.buy_button).performClick();
        confirm(main);
        // The latest dialog here is the purchase-code prompt shown after confirm. Entering the
        // stored 2468 and pressing the positive button lets the order go to the backend.
        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.etPurchaseCodeDialogCode)).setText("2468");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestApp.waitFor(() -> backend.getLastOrder() != null);
        JsonObject order = backend.getLastOrder();
        assertEquals("app", order.get("paymentChannelId").getAsString());
        JsonArray elements = order.getAsJsonArray("elements");
        // One duration and one type give a single element, type 204 with quantity 1.
        assertEquals(1, elements.size());
        assertEquals("204", elements.get(0).getAsJsonObject().get("typeId").getAsString());
        assertEquals(1, elements.get(0).getAsJsonObject().get("quantity").getAsInt());
        assertEquals(160.0, order.get("amount").getAsDouble(), 0.001);
        Intent payment = nextForResult(main).intent;
        // The Example Pay channel hands payment to ExternalPaymentAppActivity_ instead of the SMS
        // delivery screen.
        assertEquals(ExternalPaymentAppActivity_.class.getName(), payment.getComponent().getClassName());
    }

    @Test
    public void anExtraTicketIsOrderedFromTheSimpleList() throws Exception {
        SideMenuActivity_ main = signedInMain();
        // Other tickets shows a simple list without durations or sub-menus; one tap on Dog is the
        // whole selection.
        open(main, "Other tickets");
        RecyclerView types = main.findViewById(R.id.ticket_type_list);

        click(main.findViewById(R.id.payment_channels_list), "SMS");
        click(types, "Dog");
        main.findViewById(R.id.buy_button).performClick();
        confirm(main);

        TestApp.waitFor(() -> backend.getLastOrder() != null);
        JsonObject order = backend.getLastOrder();
        JsonArray elements = order.getAsJsonArray("elements");
        assertEquals(1, elements.size());
        assertEquals("502", elements.get(0).getAsJsonObject().get("typeId").getAsString());
        // The order holds only type 502, so its amount is that one ticket's price.
        assertEquals(20.0, order.get("amount").getAsDouble(), 0.001);
        assertEquals(ResultDeliveryActivity.class.getName(), nextForResult(main).intent.getComponent().getClassName());
    }

    @Test
    public void buyingWithNothingChosenAsksForATicketType() throws Exception {
        SideMenuActivity_ main = signedInMain();
        waitForRows(main.findViewById(R.id.ticket_type_list), "Adult");

        // No type row is tapped, so the buy button must stop with a toast before any dialog or
        // order.
        main.findViewById(R.id.buy_button).performClick();

        assertTrue(ShadowToast.showedToast(main.getString(R.string.msg_buy_notype)));
        assertNull(backend.getLastOrder());
    }

    @Test
    public void buyingSignedOutOpensTheRegistration() throws Exception {
        // No signIn here, so the app starts signed out and the screen still lets a type be chosen.
        backend = TestApp.start();
        SideMenuActivity_ main = started(TestApp.next(TestApp.launch(), SideMenuActivity_.class));
        click(main.findViewById(R.id.ticket_type_list), "Adult");

        main.findViewById(R.id.buy_button).performClick();

        // Buying signed out starts registration for result with REQUEST_REGISTER, which the main
        // screen uses to go on after registering; no order is sent meanwhile.
        ShadowActivity.IntentForResult registration = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RegisterActivity_.class.getName(), registration.intent.getComponent().getClassName());
        assertEquals(SideMenuActivity.REQUEST_REGISTER, registration.requestCode);
        assertNull(backend.getLastOrder());
    }

    @Test
    public void payingByCardWithoutACardOffersToAddOneAndGoesOnWithIt() throws Exception {
        // The controller is kept so the main screen can be paused and resumed around the card
        // screens, as Android would do while they cover it.
        ActivityController<SideMenuActivity_> controller = signedInMainController();
        SideMenuActivity_ main = started(controller.get());
        click(main.findViewById(R.id.ticket_type_list), "Adult");

        main.findViewById(R.id.buy_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);

        ShadowActivity.IntentForResult cards = nextForResult(main);
        assertEquals(CreditCardListActivity_.class.getName(), cards.intent.getComponent().getClassName());
        assertNull(backend.getLastOrder());

        // The card list opens the add-card page; the card added there is named, and the list ends.
        controller.pause();
        CreditCardListActivity_ list = Robolectric.buildActivity(CreditCardListActivity_.class, cards.intent).setup().get();
        backend.setCardAdditionsSucceed(true);
        Map<String, String> card = Map.of("number", "4111 1111 1111 1234", "expiry", "12/39", "cvc", "123", "action", "add");
        CreditCardWebActivity_ web = CreditCardsTest.addCard(list, card);
        TestApp.waitFor(web::isFinishing);
        // The web page's result goes to the list by hand. The list then asks for a name for the
        // new card; the positive press accepts it and the list finishes.
        shadowOf(list).receiveResult(new Intent(list, CreditCardWebActivity_.class), Activity.RESULT_OK, shadowOf(web).getResultIntent());
        SettingsTest.press(SettingsTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(list::isFinishing);
        // Only the list's result code is passed on. On its return the main screen reopens the card
        // picker by itself, which holds the single card just added.
        shadowOf(main).receiveResult(cards.intent, shadowOf(list).getResultCode(), null);
        controller.resume();

        // The purchase goes on with the new card, as a tap on Buy would.
        TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("credit_card_dialog") != null);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("credit_card_dialog");
        RecyclerView pickerList = picker.getDialog().findViewById(R.id.list);
        TestApp.waitFor(() -> pickerList.getChildCount() == 1);
        // Choosing that card and confirming sends the order on the card channel.
        pickerList.getChildAt(0).performClick();
        confirm(main);
        TestApp.waitFor(() -> backend.getLastOrder() != null);
        assertEquals("card", backend.getLastOrder().get("paymentChannelId").getAsString());
    }

    @Test
    public void payingFromAnEmptyAccountOffersARefill() throws Exception {
        SideMenuActivity_ main = signedInMain();
        // The travel account is empty, so the purchase cannot be paid from it; the positive press
        // accepts the refill offer instead of ordering.
        click(main.findViewById(R.id.payment_channels_list), "Travel account");
        click(main.findViewById(R.id.ticket_type_list), "Adult");

        main.findViewById(R.id.buy_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);

        assertEquals(RefillSelectAmountActivity_.class.getName(), nextForResult(main).intent.getComponent().getClassName());
        assertNull(backend.getLastOrder());
    }

    @Test
    public void anSmsOrderOverTheLimitIsRefused() throws Exception {
        ActivityController<SideMenuActivity_> controller = signedInMainController();
        SideMenuActivity_ main = started(controller.get());
        RecyclerView types = main.findViewById(R.id.ticket_type_list);
        click(main.findViewById(R.id.payment_channels_list), "SMS");
        // Express boat is a sub-menu whose rows are found by price. Eight taps on the 70 kr row
        // give 8 × 70 = 560 kr, above the 500 kr SMS limit named in the toast.
        chooseSubMenu(controller, "Express boat");
        for (int i = 0; i < 8; i++) {
            click(types, "kr 70.00");
        }

        main.findViewById(R.id.buy_button).performClick();

        assertTrue(ShadowToast.showedToast(main.getString(R.string.max_charge_x, "kr 500.00")));
        // The refusal happens before confirmation, so no confirmation dialog is ever added.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("confirmation_dialog"));
    }

    @Test
    public void aBoughtSelectionIsAFavouriteThatRestoresItsSubMenu() throws Exception {
        ActivityController<SideMenuActivity_> controller = signedInMainController();
        SideMenuActivity_ main = started(controller.get());
        RecyclerView types = main.findViewById(R.id.ticket_type_list);
        click(main.findViewById(R.id.payment_channels_list), "SMS");
        click(types, "Adult");
        main.findViewById(R.id.buy_button).performClick();
        confirm(main);
        ShadowActivity.IntentForResult payment = nextForResult(main);
        assertEquals(ResultDeliveryActivity.class.getName(), payment.intent.getComponent().getClassName());
        // A successful result from the delivery screen completes the purchase, which stores the
        // selection as a favourite.
        shadowOf(main).receiveResult(payment.intent, Activity.RESULT_OK, new Intent());
        TestApp.waitFor(() -> true);
        open(main, "Single tickets");
        RecyclerView shownTypes = main.findViewById(R.id.ticket_type_list);
        waitForRows(shownTypes, "kr 40.00");

        // Switching to City tickets, whose rows show kr 35.00, moves the screen away from the
        // bought Zone tickets selection.
        chooseSubMenu(controller, "City tickets");
        TestApp.waitFor(() -> TestApp.texts(main.findViewById(R.id.ticket_type_category_view)).contains("City tickets")
                && row(shownTypes, "kr 35.00") != null);

        // The favourite menu action fills the favourites list; the one entry is the purchase
        // above.
        shadowOf(main).clickMenuItem(R.id.zone_action_menu_favorite);
        RecyclerView favorites = main.findViewById(R.id.favorites_navigation_listview);
        TestApp.waitFor(() -> favorites.getChildCount() == 1);
        favorites.getChildAt(0).performClick();

        // Tapping it must bring back the Zone tickets sub-menu and its kr 40.00 row, not just the
        // ticket types.
        TestApp.waitFor(() -> TestApp.texts(main.findViewById(R.id.ticket_type_category_view)).contains("Zone tickets")
                && row(shownTypes, "kr 40.00") != null);
    }

    /**
     * The sub-menu screen as the main screen starts it: the main screen pauses, gets the chosen
     * sub-menu as its result and resumes.
     */
    private static void chooseSubMenu(ActivityController<SideMenuActivity_> controller, String title) {
        SideMenuActivity_ main = controller.get();
        // Tapping the category label makes the main screen start the sub-menu screen for result.
        main.findViewById(R.id.ticket_type_category_view).performClick();
        ShadowActivity.IntentForResult subMenus = nextForResult(main);
        controller.pause();
        SubMenuSelectionActivity_ selection = Robolectric.buildActivity(SubMenuSelectionActivity_.class, subMenus.intent)
                .setup().get();
        RecyclerView list = selection.findViewById(R.id.list_view);
        waitForRows(list, title);
        // The whole row takes the tap.
        assertEquals(list.getWidth(), row(list, title).getWidth());
        click(list, title);
        // A tap on a row finishes the selection screen with the chosen sub-menu as its result; the
        // test hands that result to main by hand.
        assertTrue(selection.isFinishing());
        shadowOf(main).receiveResult(subMenus.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        controller.resume();
    }

    /**
     * Same start as signedInMain, but it returns the controller so a test can drive main's
     * lifecycle. setup creates, starts and resumes main from the exact intent the splash started.
     * The one-element array lets the polling lambda keep that intent.
     */
    private ActivityController<SideMenuActivity_> signedInMainController() throws Exception {
        backend = TestApp.start();
        TestApp.signIn(backend, "47", "41234567", true);
        Activity splash = TestApp.launch();
        Intent[] started = new Intent[1];
        TestApp.waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(SideMenuActivity_.class, started[0]).setup();
    }

    /**
     * Runs the action of each side-menu item whose title matches, as a tap would; a title that
     * matches nothing changes nothing.
     */
    private static void open(SideMenuActivity_ main, String title) {
        Menu menu = ((NavigationView) main.findViewById(R.id.side_menu_navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        TestApp.waitFor(() -> true);
    }

    private SideMenuActivity_ signedInMain() throws Exception {
        backend = TestApp.start();
        // Signs in with country code 47 and a number, then follows the launch to the main screen.
        TestApp.signIn(backend, "47", "41234567", true);
        return started(TestApp.next(TestApp.launch(), SideMenuActivity_.class));
    }

    /**
     * Forgets the start of the main screen itself, so only what it starts afterwards is seen.
     */
    private static SideMenuActivity_ started(SideMenuActivity_ main) {
        // Each call takes one activity off the for-result queue, so the empty loop ends when the
        // queue is empty. Activities started without for-result are not removed.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drained
        }
        return main;
    }

    /**
     * Polls until main has started another activity for result and returns it; reading it removes
     * it from the queue, so each start is seen once.
     */
    private static ShadowActivity.IntentForResult nextForResult(SideMenuActivity_ main) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TestApp.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    private static void confirm(SideMenuActivity_ main) {
        // The confirmation dialog is a fragment added asynchronously; its dialog view exists only
        // once the fragment is found, so the tap has to wait.
        TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("confirmation_dialog") != null);
        ConfirmationDialogFragment dialog = (ConfirmationDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("confirmation_dialog");
        dialog.getDialog().findViewById(R.id.confirmation_button).performClick();
    }

    private static void waitForRows(RecyclerView list, String text) {
        TestApp.waitFor(() -> row(list, text) != null);
    }

    /**
     * Waits for the row, taps it, and lets the screen settle before the next step reads it.
     */
    private static void click(RecyclerView list, String text) {
        waitForRows(list, text);
        row(list, text).performClick();
        TestApp.waitFor(() -> true);
    }

    /**
     * The shown row with the text; rows of a list that is being reloaded, and not yet laid out
     * again, are not counted.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // TestApp.texts gives a row's texts joined by newlines. A row matches only if one
            // whole line equals the text, so "Adult" does not match a longer line containing it;
            // the first match in layout order wins.
            if (list.getChildAdapterPosition(child) != RecyclerView.NO_POSITION && Arrays.asList(TestApp.texts(child).split("\n")).contains(text)) {
                return child;
            }
        }
        return null;
    }
}

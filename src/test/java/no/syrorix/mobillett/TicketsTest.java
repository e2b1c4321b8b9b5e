/*
 * Robolectric tests of the ticket list and the screens reached from a ticket card, run against a
 * local Backend. Each test signs a number in, which makes a new device, posts a ticket order
 * through the API and has the backend mark it paid. It then launches the app, opens the side
 * menu's ticket list and works on the first card. launchMain sets the main and mainController
 * fields that showTickets, list and the pause-and-resume steps read, so it must run before any of
 * them. API checks use the "number:password" credentials that signIn returns.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;

import backend.Backend;
import no.syrorix.mobillett.activity.ControlCodeActivity_;
import no.syrorix.mobillett.activity.CountryCodeActivity;
import no.syrorix.mobillett.activity.CountryCodeActivity_;
import no.syrorix.mobillett.activity.QrActivity_;
import no.syrorix.mobillett.activity.SendTicketActivity;
import no.syrorix.mobillett.activity.SendTicketActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.utility.Preferences;
import no.syrorix.mobillett.utility.gif.GifAnimationDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J11-J16: my tickets, a ticket's control and QR screens, moving a ticket to this device, the
 * receipt by e-mail and a ticket sent to another number. Each test pays its own ticket order
 * through the stand-in's hook.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    /**
     * This number is signed in by signIn() and orders the tickets; RECEIVER is the number a ticket
     * is sent to.
     */
    private static final String NUMBER = "41234567";
    private static final String RECEIVER = "98765432";

    private Backend backend;

    /**
     * The controller is kept so a test can pause the main screen while another activity is in
     * front and resume it afterwards.
     */
    private ActivityController<SideMenuActivity_> mainController;
    private SideMenuActivity_ main;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    // --- J11: the list

    @Test
    public void paidTicketIsListedAsActiveWithItsCountdownTicking() throws Exception {
        backend = TestApp.start();
        // The ticket is bought before the launch, so the list's first load already has the paid
        // ticket.
        buyPaidTicket(signIn());

        View card = openTickets();

        // Only shown views with non-empty text are collected, one per line.
        String texts = TestApp.texts(card);
        assertTrue(texts, texts.contains("Single ticket") && texts.contains("1 Adult single ticket")
                && texts.contains("Time left to board"));
        TextView countdown = card.findViewById(R.id.count_down_timer);
        TextView remaining = card.findViewById(R.id.remaining_time);
        assertTrue(countdown.isShown());
        String countdownBefore = countdown.getText().toString();
        String remainingBefore = remaining.getText().toString();

        // The cards read the device clock; the list ticks once a second. Meanwhile the bar, drawn
        // each frame as the screen does, scrolls by 20 dp a second, under a pixel a frame.
        View bar = card.findViewById(R.id.candy_bar);
        // A one-element array lets the anonymous Canvas below record a value.
        float[] left = new float[1];
        // This records the x of the last bitmap the bar draws; every other drawing call keeps
        // Canvas's own behaviour.
        Canvas screen = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
                left[0] = x;
            }
        };
        bar.draw(screen);
        float start = left[0];
        // 33 frames 33 ms apart span about 1.09 s of real time, some 22 dp at 20 dp a second. The
        // bar should therefore move more than the one-pixel tolerance, even though each frame
        // moves it less.
        for (int i = 0; i < 33; i++) {
            Thread.sleep(33);
            bar.draw(screen);
        }
        assertNotEquals(start, left[0], 1f);
        // This advances the looper's clock one second so the list's tick runs. Real time has
        // passed as well, so the clock-based texts differ.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(countdownBefore, countdown.getText().toString());
        assertNotEquals(remainingBefore, remaining.getText().toString());

        // A card of a list the user has left no longer refreshes while the next list's cards tick.
        ((NavigationView) main.findViewById(R.id.side_menu_navigation_view)).getMenu()
                .performIdentifierAction(R.id.side_menu_item_settings, 0);
        // Opening the ticket list again shows a new list, while countdown still belongs to a card
        // of the list that was left.
        TextView next = showTickets().findViewById(R.id.count_down_timer);
        String leftBehind = countdown.getText().toString();
        String nextBefore = next.getText().toString();
        // More than a second of real time passes, so a refreshed countdown would show a different
        // value.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(nextBefore, next.getText().toString());
        // The left card keeps its text, which shows its refresh has stopped.
        assertEquals(leftBehind, countdown.getText().toString());
    }

    @Test
    public void ticketThatRunsOutIsShownExpiredAndListedAmongTheExpired() throws Exception {
        backend = TestApp.start();
        // The order is left unpaid so the paid time can be set by hand below.
        String orderId = order(signIn());
        launchMain();
        // Paid 90 minutes less a few seconds ago, so the 90-minute ticket runs out shortly.
        long paid = System.currentTimeMillis();
        // The ticket is marked paid at now minus 90 minutes plus 12 s. With a 90-minute lifetime,
        // 12 s remain.
        backend.markPaid(orderId, Instant.ofEpochMilli(paid).minus(Duration.ofMinutes(90)).plusSeconds(12));

        View card = showTickets();
        assertTrue(card.findViewById(R.id.remaining_time).isShown());
        assertFalse(card.findViewById(R.id.expired_label).isShown());

        // This sleeps until 13 s after paid, one second past the end. Math.max keeps the sleep at
        // zero if setup took longer than that.
        Thread.sleep(Math.max(0, paid + 13000 - System.currentTimeMillis()));
        // The tick after the end switches the card to expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(card.findViewById(R.id.expired_label).isShown());

        main.findViewById(R.id.expired_tickets).performClick();
        // The list lays out after the switch before its count is read.
        layout();
        assertEquals(1, list().getAdapter().getItemCount());
        main.findViewById(R.id.active_tickets).performClick();
        layout();
        assertEquals(0, list().getAdapter().getItemCount());
        // With no active ticket left, the empty view replaces the list.
        assertTrue(main.findViewById(R.id.empty_view).isShown());
    }

    // --- J12: the control screen

    @Test
    public void progressBarOpensTheControlScreenWhichClosesWhenTheClockIsChanged() throws Exception {
        backend = TestApp.start();
        String credentials = signIn();
        // The ticket is fetched through the API so the control code and colour the screen shows
        // can be compared with the backend's.
        JsonObject ticket = get(credentials, "user/tickets/" + buyPaidTicket(credentials));

        openTickets().findViewById(R.id.progress_bar).performClick();
        Activity control = TestApp.next(main, ControlCodeActivity_.class);

        // The control code appears in the days_word view.
        assertEquals(ticket.get("controlCode").getAsString(),
                ((TextView) control.findViewById(R.id.days_word)).getText().toString());
        // controlColor is parsed here with a leading # added, the same way the expected pixel is
        // below.
        assertEquals(Color.parseColor("#" + ticket.get("controlColor").getAsString()),
                ((ColorDrawable) control.findViewById(R.id.day_color).getBackground()).getColor());
        ImageView animation = control.findViewById(R.id.security_animation);
        // The animation arrives after background work, so the test polls until the drawable is the
        // GIF.
        TestApp.waitFor(() -> animation.getDrawable() instanceof GifAnimationDrawable);
        GifAnimationDrawable gif = (GifAnimationDrawable) animation.getDrawable();
        assertEquals(8, gif.getNumberOfFrames());
        // The stand-in's frames last 12 hundredths of a second; a frame's middle is the control colour.
        assertEquals(120, gif.getDuration(7));
        // Pixel (48, 48) of the last frame is compared with the control colour.
        assertEquals(Color.parseColor("#" + ticket.get("controlColor").getAsString()),
                ((BitmapDrawable) gif.getFrame(7)).getBitmap().getPixel(48, 48));
        TextView timer = control.findViewById(R.id.countdown_time);
        // The remaining time reads as two digits, a colon and two digits.
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("\\d\\d:\\d\\d"));

        // The broadcast is sent through the application so any receiver the control screen
        // registered gets it; one idle delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.isFinishing());
    }

    // --- J13: the QR screen

    @Test
    public void ticketTypeOpensTheQrScreenWhichReloadsOnAPushAfterAPause() throws Exception {
        backend = TestApp.start();
        String credentials = signIn();
        String ticketId = buyPaidTicket(credentials);
        JsonObject ticket = get(credentials, "user/tickets/" + ticketId);

        openTickets().findViewById(R.id.ticket_type_wrapper).performClick();
        // The screen is built from the started intent, with a controller kept for the pause and
        // resume below.
        ActivityController<QrActivity_> controller = Robolectric.buildActivity(QrActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Activity qr = controller.get();

        assertEquals(ticket.get("serial").getAsString(), ((TextView) qr.findViewById(R.id.qr_serial)).getText().toString());
        // Without the native cipherino library the code shows as ###.
        assertEquals("###", ((TextView) qr.findViewById(R.id.qr_cipher)).getText().toString());
        ImageView image = qr.findViewById(R.id.qr_image);
        TestApp.waitFor(() -> image.getDrawable() != null);
        // The message gives the view's width in case the drawable is not a bitmap.
        assertTrue("QR view " + image.getWidth() + " px wide", image.getDrawable() instanceof BitmapDrawable);

        // After leaving the screen and coming back, a push about this ticket reloads its code.
        controller.pause().resume();
        // The old drawable is kept so the wait can tell a new one from it by identity.
        Drawable before = image.getDrawable();
        // A local broadcast with the reload action and this screen's ticket id as the extra.
        LocalBroadcastManager.getInstance(qr).sendBroadcast(new Intent("reload_tickets")
                .putExtra("no.syrorix.mobillett.model.Ticket.extra.TICKET_ID", ticketId));
        TestApp.waitFor(() -> image.getDrawable() != before && image.getDrawable() instanceof BitmapDrawable);
    }

    // --- J14: moving a ticket to this device

    @Test
    public void ticketOfAnotherDeviceIsMovedToThisOne() throws Exception {
        backend = TestApp.start();
        // The first sign-in is the device that buys; the second is a new device, and the app now
        // uses its credentials.
        String ticketId = buyPaidTicket(signIn());
        String thisDevice = signIn();

        View card = openTickets();
        View overlay = card.findViewById(R.id.unowned_overlay);
        assertTrue(overlay.isShown());
        // Two moves are allowed and none has been used.
        assertEquals("This ticket is on another phone. It can be moved 2 times; 2 moves are left.",
                ((TextView) overlay.findViewById(R.id.overlay_text)).getText().toString());
        card.findViewById(R.id.progress_bar).performClick();
        // A tap on the progress bar of a ticket held on another phone starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        overlay.findViewById(R.id.overlay_button).performClick();

        // Each poll lays the list out again, and the wait passes once the first card is shown
        // without the overlay.
        TestApp.waitFor(() -> {
            layout();
            View moved = list().getChildAt(0);
            return list().isShown() && moved != null
                    && moved.findViewById(R.id.unowned_overlay).getVisibility() == View.GONE;
        });
        // The ticket stays COMPLETED when read with this device's credentials.
        assertEquals("COMPLETED", get(thisDevice, "user/tickets/" + ticketId).get("status").getAsString());
    }

    @Test
    public void ticketMovedAsOftenAsAllowedIsNotMovedAgain() throws Exception {
        backend = TestApp.start();
        String firstDevice = signIn();
        String ticketId = buyPaidTicket(firstDevice);
        // The ticket is moved to a second device and back to the first, which uses both allowed
        // moves.
        post(signIn(), "user/tickets/" + ticketId + "/movetodevice", new JsonObject());
        post(firstDevice, "user/tickets/" + ticketId + "/movetodevice", new JsonObject());
        // A third device, which the app now uses, sees the ticket as moved too often.
        signIn();

        View overlay = openTickets().findViewById(R.id.unowned_overlay);
        assertEquals("This ticket is on another phone. It has been moved 2 times and cannot be moved again.",
                ((TextView) overlay.findViewById(R.id.overlay_text)).getText().toString());
        Button move = overlay.findViewById(R.id.overlay_button);
        assertFalse(move.isEnabled());

        // A click on the disabled button must change nothing; the ticket stays COMPLETED for the
        // first device.
        move.performClick();
        TestApp.waitFor(() -> true);
        assertEquals("COMPLETED", get(firstDevice, "user/tickets/" + ticketId).get("status").getAsString());
    }

    // --- J15: receipt by e-mail

    @Test
    public void receiptGoesToTheAddressTheDialogOffersAndAnInvalidOneIsRefused() throws Exception {
        backend = TestApp.start();
        String credentials = signIn();
        JsonObject email = new JsonObject();
        email.addProperty("email", "traveller@example.com");
        // The user's stored e-mail is the address the receipt dialog fills in.
        call("PUT", credentials, "user", email);
        String ticketId = buyPaidTicket(credentials);

        // The card's menu is open when a ticket bought on another phone comes first in the list
        // and takes the card; the receipt is still the one of the ticket the menu was opened for.
        View card = openTickets();
        // The menu is opened for the first ticket before the second one is bought.
        ListView menu = ticketMenu(card);
        buyPaidTicket(credentials);
        // The reload broadcast makes the list fetch the tickets again, so the newer ticket comes
        // first.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("reload_tickets"));
        TestApp.waitFor(() -> {
            layout();
            return list().getAdapter().getItemCount() == 2;
        });
        assertEquals(0, list().getChildAdapterPosition(card));
        TestApp.pick(menu, R.id.popup_action_send_receipt);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("traveller@example.com", ((EditText) dialog.findViewById(R.id.etReceiptDialogEmail)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // This waits for both the backend's record and the app's toast.
        TestApp.waitFor(() -> !backend.getReceipts().isEmpty() && ShadowToast.showedToast("Receipt sent"));
        // The receipt is for the ticket the menu was opened for, not the one now on the card.
        assertEquals(ticketId, backend.getReceipts().get(0).get("ticketId").getAsString());
        assertEquals("traveller@example.com", backend.getReceipts().get(0).get("email").getAsString());

        // A new menu is opened on the same card, and the address is replaced by one the backend
        // refuses.
        TestApp.pick(ticketMenu(card), R.id.popup_action_send_receipt);
        AlertDialog invalid = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) invalid.findViewById(R.id.etReceiptDialogEmail)).setText("traveller");
        invalid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The toast shows the backend's 400 status line.
        TestApp.waitFor(() -> ShadowToast.showedToast("400 Bad Request"));
        // The refused address adds no receipt.
        assertEquals(1, backend.getReceipts().size());
    }

    // --- J16: sending a ticket, which its receiver activates

    @Test
    public void sentTicketLeavesTheSenderAndIsActivatedByItsReceiver() throws Exception {
        backend = TestApp.start();
        String ticketId = buyPaidTicket(signIn());

        TestApp.pick(ticketMenu(openTickets()), R.id.popup_action_send_ticket);
        // The send screen is started for a result, with the request code that SendTicketActivity
        // defines.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SendTicketActivity.SEND_TICKET_ACTIVITY_REQUEST, started.requestCode);
        // The main screen is paused while the send screen is in front.
        mainController.pause();
        SendTicketActivity_ send = Robolectric.buildActivity(SendTicketActivity_.class, started.intent).setup().get();
        send.findViewById(R.id.cc).performClick();
        // The country code button starts the picker for a result, whose answer is handed back by
        // hand.
        ShadowActivity.IntentForResult picker = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(CountryCodeActivity_.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(send).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(CountryCodeActivity.COUNTRY_CODE_EXTRA_NAME, 47));
        ((EditText) send.findViewById(R.id.phoneNumber)).setText(RECEIVER);
        send.findViewById(R.id.send_button).performClick();

        // The send screen finishes itself once sending succeeds.
        TestApp.waitFor(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertTrue(ShadowToast.showedToast("Ticket sent"));
        mainController.resume();
        // After the resume, the sender's active list becomes empty.
        TestApp.waitFor(() -> {
            layout();
            return list().getAdapter().getItemCount() == 0 && main.findViewById(R.id.empty_view).isShown();
        });

        // The receiver finds it among the tickets that are not active, and activates it.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // forgets what the sender's phone started
        }
        // A new device signs in for the receiving number, and the app now uses the receiver's
        // credentials.
        String receiver = signIn(RECEIVER);
        launchMain();
        // A received ticket sits in the expired list until it is activated.
        View overlay = showTickets(R.id.expired_tickets).findViewById(R.id.inactive_overlay);
        assertTrue(overlay.isShown());
        assertEquals("This ticket is not activated yet.", ((TextView) overlay.findViewById(R.id.overlay_text)).getText().toString());
        Button activate = overlay.findViewById(R.id.overlay_button);
        assertEquals("Activate ticket", activate.getText().toString());
        activate.performClick();

        // Activating moves the ticket out of this list.
        TestApp.waitFor(() -> list().getAdapter().getItemCount() == 0);
        View card = showTickets(R.id.active_tickets);
        assertTrue(card.findViewById(R.id.progress_bar).isShown());
        // The receiver can read the ticket with its own credentials and finds it COMPLETED.
        assertEquals("COMPLETED", get(receiver, "user/tickets/" + ticketId).get("status").getAsString());
    }

    @Test
    public void anEmptyNumberSendsNothingAndLeavesTheButtonEnabled() throws Exception {
        backend = TestApp.start();
        String credentials = signIn();
        String ticketId = buyPaidTicket(credentials);

        TestApp.pick(ticketMenu(openTickets()), R.id.popup_action_send_ticket);
        SendTicketActivity_ send = Robolectric.buildActivity(SendTicketActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Button sendButton = send.findViewById(R.id.send_button);
        // The send button is clicked with no number entered.
        sendButton.performClick();
        TestApp.waitFor(() -> true);

        // The button stays enabled and the screen stays open. The field shows an error, and the
        // ticket is still with the sender.
        assertTrue(sendButton.isEnabled());
        assertFalse(send.isFinishing());
        assertNotNull(((TextInputLayout) send.findViewById(R.id.phoneNumberWrapper)).getError());
        assertEquals("COMPLETED", get(credentials, "user/tickets/" + ticketId).get("status").getAsString());
    }

    // --- helpers

    /**
     * Signs the number in on a new device (each PIN sign-in is one) and returns its credentials,
     * which the app now uses.
     */
    private String signIn() throws IOException {
        return signIn(NUMBER);
    }

    /**
     * This reads back the credentials TestApp.signIn stored, in the user:password form the API
     * calls use.
     */
    private String signIn(String number) throws IOException {
        TestApp.signIn(backend, "47", number, true);
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        return prefs.getNumber() + ":" + prefs.getPassword();
    }

    /**
     * Orders a ticket and lets the stand-in mark the order paid now; returns the ticket's id.
     */
    private String buyPaidTicket(String credentials) throws IOException {
        String orderId = order(credentials);
        assertTrue(backend.markPaid(orderId));
        // The ticket id comes from the backend's last order, so no other order may come between
        // these calls.
        return backend.getLastOrder().get("ticketId").getAsString();
    }

    /**
     * Orders one adult single ticket by SMS with the device's credentials, as the app does; the
     * order stays unpaid. Returns the order's id.
     */
    private String order(String credentials) throws IOException {
        JsonObject element = new JsonObject();
        element.addProperty("typeId", "101");
        element.addProperty("quantity", 1);
        JsonArray elements = new JsonArray();
        elements.add(element);
        JsonObject order = new JsonObject();
        order.addProperty("paymentChannelId", "sms");
        order.add("elements", elements);
        // The order id is taken from the backend's last order, not from the response.
        post(credentials, "user/ticketorder", order);
        return backend.getLastOrder().get("id").getAsString();
    }

    /**
     * Starts the app from the launcher, opens the side menu's tickets item and returns the first
     * ticket card.
     */
    private View openTickets() {
        launchMain();
        return showTickets();
    }

    private void launchMain() {
        // This waits until the splash screen starts the main screen and keeps its controller,
        // replacing any earlier main screen.
        mainController = TestApp.nextController(TestApp.launch(), SideMenuActivity_.class);
        main = mainController.get();
    }

    private View showTickets() {
        return showTickets(R.id.active_tickets);
    }

    /**
     * Opens the side menu's tickets item, checks the active or the expired list and returns its
     * first ticket card.
     */
    private View showTickets(int listButton) {
        Menu menu = ((NavigationView) main.findViewById(R.id.side_menu_navigation_view)).getMenu();
        menu.performIdentifierAction(R.id.side_menu_item_ticket_list, 0);
        // A single idle lets the fragment change commit before the list button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(listButton).performClick();
        TestApp.waitFor(() -> {
            layout();
            // list() can be null until the fragment's view exists, and children appear only after
            // a layout.
            return list() != null && list().getChildCount() > 0;
        });
        // This is the first child view, which is the first card while the list is not scrolled.
        return list().getChildAt(0);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.ticket_list);
    }

    /**
     * Lets a frame pass, so that the list lays out its cards.
     */
    private static void layout() {
        // This moves the main looper's clock on by 20 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Opens the card's menu and returns its items.
     */
    private static ListView ticketMenu(View card) {
        return TestApp.popupMenu(card.findViewById(R.id.ticket_menu));
    }

    private JsonObject get(String credentials, String path) throws IOException {
        return call("GET", credentials, path, null);
    }

    private JsonObject post(String credentials, String path, JsonObject body) throws IOException {
        return call("POST", credentials, path, body);
    }

    private JsonObject call(String method, String credentials, String path, JsonObject body) throws IOException {
        // With a null body, TestApp.call still sends an empty body for any method but GET.
        return TestApp.call(method, backend.getApiUrl() + path, body == null ? null : body.toString(), credentials);
    }
}

/*
 * Feeds Firebase-style data messages into FcmListenerService and checks what the app does with
 * each command: the notification it posts and on which channel, the local broadcast it sends, and
 * the CloudIntentService_ action it starts. Setup signs in against an in-process backend, opens
 * the main screen and registers one receiver for the four reload actions; it records every
 * broadcast into a list that waitForBroadcast scans. Robolectric records started services without
 * running them, so runStartedService takes the next one, checks its action and runs it. Changes
 * made on the backend through call, signed in as the same number, become visible only after that
 * service runs.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.SubUsersActivity_;
import no.syrorix.mobillett.model.PaymentChannel;
import no.syrorix.mobillett.model.PaymentChannelType;
import no.syrorix.mobillett.model.User_LinkyExtKt;
import no.syrorix.mobillett.network.CloudIntentService_;
import no.syrorix.mobillett.network.FcmListenerService;
import no.syrorix.mobillett.utility.IntentUtility;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J28 and J29: push messages handed to FcmListenerService as Firebase would, their notifications,
 * reload broadcasts and background reloads, the stored notification stack, and the push token
 * registration with the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private Backend backend;
    private MobillettApplication app;
    /**
     * Filled by the receiver and read by waitForBroadcast from inside waitFor, so both lock on the
     * list itself. It is never cleared, so earlier broadcasts stay in it.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void startSignedIn() throws Exception {
        backend = TestApp.start();
        TestApp.signIn(backend, "47", "41234567", true);
        TestApp.next(TestApp.launch(), SideMenuActivity_.class);
        app = (MobillettApplication) RuntimeEnvironment.getApplication();
        // Every test relies on the signed-in state; without it the app would not reload the user
        // data, funds or push token.
        assertTrue(app.isLoggedIn());
        IntentFilter filter = new IntentFilter();
        // These are broadcast actions, not message commands: the reload_ticket command arrives as
        // reload_tickets.
        for (String action : new String[]{"reload_userdata", "reload_funds", "reload_subusers", "reload_tickets"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (broadcasts) {
                    broadcasts.add(intent);
                }
            }
        }, filter);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void updateMessageShowsTheUpdateNotificationWithItsLink() {
        receive("open_dist_service", "New version", "Please update the app", null, null, "https://example.com/app");

        // The update notification is posted under id 1; every other notification here uses id 0.
        Notification notification = shadowOf(notificationManager()).getNotification(1);
        assertEquals("channel_id_force_update", notification.getChannelId());
        assertEquals("New version", shadowOf(notification).getContentTitle().toString());
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app", view.getDataString());
        // Its tap opens the message's link with ACTION_VIEW, and it also offers an Update action
        // button.
        assertEquals("Update", notification.actions[0].title.toString());
    }

    @Test
    public void expiringTicketMessageIsShownEvenWhenSilent() {
        // silent is "true", yet an expiring-ticket notification is still posted.
        receive("ticket_expires", "Ticket expires", "Your ticket expires in 5 minutes", "true", null, null);

        Notification notification = shadowOf(notificationManager()).getNotification(0);
        assertEquals("channel_id_expiring_tickets", notification.getChannelId());
        assertEquals("Your ticket expires in 5 minutes", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void userDataMessageNotifiesAndReloadsTheUserIntoTheShownSubUsers() throws Exception {
        ActivityController<SubUsersActivity_> controller = Robolectric.buildActivity(SubUsersActivity_.class,
                SubUsersActivity_.intent(app).get()).setup();
        SubUsersActivity_ subUsers = controller.get();
        // The sub-users screen is shown with its empty view before anything changes on the
        // backend.
        TestApp.waitFor(() -> subUsers.findViewById(R.id.empty_view).isShown());
        // Both changes are made on the backend as another device; the app's cached user still has
        // an empty email afterwards.
        put("user", "{\"email\":\"new@example.com\"}");
        post("user/subusers", "{\"countryCode\":\"47\",\"mobileNumber\":\"98765432\",\"name\":\"Kari\"}");
        assertEquals("", app.getUser().getEmail());

        receive("reload_userdata", "Account changed", "Your account was updated", null, null, null);

        Notification notification = shadowOf(notificationManager()).getNotification(0);
        assertEquals("channel_id_user_status", notification.getChannelId());
        assertEquals("Account changed", shadowOf(notification).getContentTitle().toString());
        // reload_userdata starts the setup download. Running it fetches the user and sends
        // reload_userdata, and only then does the cached email change.
        runStartedService(CloudIntentService_.ACTION_DOWNLOAD_SETUP);
        waitForBroadcast("reload_userdata");
        assertEquals("new@example.com", app.getUser().getEmail());
        // The shown screen reloads on the main thread.
        TestApp.waitFor(() -> ((RecyclerView) subUsers.findViewById(R.id.subusers_list)).getChildCount() == 1);
        controller.pause();
    }

    @Test
    public void fundsMessageNotifiesAndReloadsTheAccountBalance() throws Exception {
        double before = balance();
        JsonObject refill = new JsonObject();
        refill.addProperty("paymentChannelId", "card");
        refill.addProperty("amount", 200);
        // A card refill of 200 is ordered and then marked paid on the backend, so the account's
        // stored balance rises by 200 while the app's copy stays at before.
        post("user/account/refill", refill.toString());
        backend.markPaid(backend.getLastOrder().get("id").getAsString());

        receive("reload_funds", "Account refilled", "200 kr was added", null, null, null);

        assertEquals("channel_id_user_status", shadowOf(notificationManager()).getNotification(0).getChannelId());
        // The funds command starts the funds download; after it runs, the app's balance must equal
        // before + 200.
        runStartedService(CloudIntentService_.ACTION_DOWNLOAD_FUNDS);
        waitForBroadcast("reload_funds");
        assertEquals(before + 200, balance(), 0.001);
    }

    @Test
    public void subUsersMessageNotifiesAndIsBroadcast() {
        receive("reload_subusers", "Sub-users", "Your invitation was accepted", null, null, null);

        assertEquals("channel_id_user_status", shadowOf(notificationManager()).getNotification(0).getChannelId());
        waitForBroadcast("reload_subusers");
        // Sub-user changes only need the broadcast; no service is started for them.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void silentStatusMessageShowsNothingButIsStillBroadcast() {
        // Upper-case TRUE counts as silent: no notification is posted, but the broadcast is still
        // sent.
        receive("reload_subusers", "Sub-users", "Your invitation was accepted", "TRUE", null, null);

        waitForBroadcast("reload_subusers");
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void ticketMessageIsBroadcastWithItsTicketIdAndShowsNothing() {
        // The ticket id from the message travels in the broadcast's TICKET_ID extra, and ticket
        // changes post no notification.
        receive("reload_ticket", "Ticket", "Your ticket changed", null, "17", null);

        Intent broadcast = waitForBroadcast("reload_tickets");
        assertEquals("17", broadcast.getStringExtra("no.syrorix.mobillett.model.Ticket.extra.TICKET_ID"));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationsStackUntilTheUserClearsThem() throws Exception {
        receive("ticket_expires", "Ticket expires", "First ticket expires soon", null, null, null);
        receive("ticket_expires", "Ticket expires", "Second ticket expires soon", null, null, null);

        // Both messages share notification 0. number counts them, and the inbox lines keep their
        // arrival order.
        Notification stacked = shadowOf(notificationManager()).getNotification(0);
        assertEquals(2, stacked.number);
        CharSequence[] lines = stacked.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("First ticket expires soon", lines[0].toString());
        assertEquals("Second ticket expires soon", lines[1].toString());

        // The user swipes the notification away.
        stacked.deleteIntent.send();
        TestApp.waitFor(() -> true);

        // After the clear, the next message starts a new stack: number 0, no inbox lines, only big
        // text.
        receive("ticket_expires", "Ticket expires", "Third ticket expires soon", null, null, null);
        Notification fresh = shadowOf(notificationManager()).getNotification(0);
        assertEquals(0, fresh.number);
        assertNull(fresh.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals("Third ticket expires soon", fresh.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void newTokenIsRegisteredWithTheBackendOnce() throws Exception {
        // A new token is only marked as changed in preferences; it is not sent to the backend at
        // this point.
        Robolectric.setupService(FcmListenerService.class).onNewToken("token-1");
        assertTrue(new Preferences(app).isFcmTokenChanged());

        // The next screen resumed checks the token.
        Robolectric.buildActivity(SideMenuActivity_.class, IntentUtility.getAppIntent(app)).setup();
        runStartedService(CloudIntentService_.ACTION_REGISTER_CLOUD_TOKEN);
        TestApp.waitFor(() -> !new Preferences(app).isFcmTokenChanged());
        // The backend keeps tokens under country code and number joined by two underscores.
        assertEquals("token-1", backend.getPushTokens().get("47__41234567"));

        // A second resume with the mark cleared must start no registration. The sleep leaves time
        // for a late start to show up before checking.
        Robolectric.buildActivity(SideMenuActivity_.class, IntentUtility.getAppIntent(app)).setup();
        Thread.sleep(500);
        TestApp.waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Hands a data message to the app's messaging service, as Firebase does when one arrives.
     */
    private void receive(String command, String title, String message, String silent, String ticketId, String link) {
        // Optional keys are put only when given, so a test sends a message without them instead of
        // with null values.
        Bundle data = new Bundle();
        data.putString("cmd", command);
        data.putString("title", title);
        data.putString("message", message);
        if (silent != null) {
            data.putString("silent", silent);
        }
        if (ticketId != null) {
            data.putString("ticketid", ticketId);
        }
        if (link != null) {
            data.putString("link", link);
        }
        // Each message goes to a new service instance, so the notification stack that builds up
        // over several messages must be kept outside the service.
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(new RemoteMessage(data));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Runs the service the app started, as Android would.
     */
    private void runStartedService(String action) {
        Application application = app;
        Intent[] started = new Intent[1];
        // Polls until the app has started a service, takes it off Robolectric's queue, and checks
        // it is the expected action.
        TestApp.waitFor(() -> (started[0] = shadowOf(application).getNextStartedService()) != null);
        assertEquals(action, started[0].getAction());
        // create then startCommand with no flags and start id 1, the calls Android would make for
        // the first start.
        Robolectric.buildService(CloudIntentService_.class, started[0]).create().startCommand(0, 1);
    }

    private Intent waitForBroadcast(String action) {
        Intent[] found = new Intent[1];
        // Scans all recorded broadcasts on each poll and keeps the last one with the action, so a
        // later duplicate wins.
        TestApp.waitFor(() -> {
            synchronized (broadcasts) {
                for (Intent intent : broadcasts) {
                    if (action.equals(intent.getAction())) {
                        found[0] = intent;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private double balance() throws Exception {
        // Finds the account payment channel in the app's cached user and returns its first
        // account's balance; it throws an AssertionError when there is no account channel.
        for (PaymentChannel channel : User_LinkyExtKt.getPaymentChannelsLink(app.getUser()).getResource().getItems()) {
            if (PaymentChannelType.ACCOUNT.equals(channel.getType())) {
                return channel.getAccountLink().getResource().getItems().get(0).getBalance();
            }
        }
        throw new AssertionError("no account channel");
    }

    private void put(String path, String body) throws IOException {
        call("PUT", path, body);
    }

    private void post(String path, String body) throws IOException {
        call("POST", path, body);
    }

    /**
     * A change made on the backend by another device of the signed-in user.
     */
    private void call(String method, String path, String body) throws IOException {
        Preferences prefs = new Preferences(app);
        // Uses the number and password stored in preferences, the same credentials the signed-in
        // app uses, so the change lands on this user.
        TestApp.call(method, backend.getApiUrl() + path, body, prefs.getNumber() + ":" + prefs.getPassword());
    }
}

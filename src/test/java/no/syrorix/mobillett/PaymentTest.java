/*
 * Robolectric tests of the payment step that follows a ticket or refill order. Each test signs in
 * against the local backend, places an order over its HTTP API, calls
 * PaymentHelper.confirmOrderExternallyOrError through confirm, then builds the started activity
 * itself to drive the card web terminal, the payment app's return link or a direct result. The
 * backend decides the outcome: an order counts as paid only after markPaid or while
 * setPaymentsSucceed is on, so tests that skip both check the cancelled path. The http, location
 * and api helpers never follow redirects, so a form post yields the address a page would go to
 * next, and startedForResult picks launches made for a result out of Robolectric's shared start
 * list.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import backend.Backend;
import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.mobillett.activity.ExternalPaymentAppActivity_;
import no.syrorix.mobillett.activity.RefillSelectAmountActivity_;
import no.syrorix.mobillett.activity.RefillSelectPaymentMethodActivity_;
import no.syrorix.mobillett.activity.ResultDeliveryActivity;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.WebTerminalActivity_;
import no.syrorix.mobillett.fragments.SettingsFragment_;
import no.syrorix.mobillett.fragments.TicketListFragment_;
import no.syrorix.mobillett.model.PaymentChannel;
import no.syrorix.mobillett.model.TicketOrderResponse;
import no.syrorix.mobillett.model.User_LinkyExtKt;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.PaymentHelper;
import no.syrorix.mobillett.utility.Preferences;
import no.syrorix.mobillett.view.TicketItemView;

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
 * J9 (complete a payment), J10 (buy a ticket again) and J25 (refill the account): the payment
 * steps that follow an order, from PaymentHelper.confirmOrderExternallyOrError, against the
 * stand-in, where a payment is unpaid unless the test itself pays it.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Passed to PaymentHelper; confirm checks the started activity carries it, and it must stay
     * non-negative because startedForResult skips negative codes.
     */
    private static final int REQUEST_PAYMENT = 4;

    private Backend backend;

    /**
     * Set by start and by the rebuy test after launch; confirm reads the user's payment channels
     * from it, and the refill test reads the funds.
     */
    private MobillettApplication app;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    // --- Card web terminal (WebTerminalActivity_) -------------------------------------------

    @Test
    public void cardOrderPaidByTheTestEndsInAnIssuedTicket() throws Exception {
        SideMenuActivity_ main = start();
        TicketOrderResponse order = order("card");
        // Marked paid before the terminal opens, so its page goes straight on to the success
        // address.
        backend.markPaid(backend.getLastOrder().get("id").getAsString());

        Intent started = confirm(main, order, "card");
        // Robolectric only records the start, so the terminal is built by hand from the intent
        // PaymentHelper produced.
        WebTerminalActivity_ terminal = Robolectric.buildActivity(WebTerminalActivity_.class, started).setup().get();
        WebView webView = terminal.findViewById(R.id.external_payment_web_view);
        assertEquals(order.getWebTerminalLink().getUrl(), shadowOf(webView).getLastLoadedUrl());
        // The paid order's page goes straight on to the success address.
        endOn(webView, http("GET", order.getWebTerminalLink().getUrl(), null, null));
        // The terminal reports RESULT_OK; the test then delivers that result to the main screen
        // itself, which must switch to the ticket list.
        TestApp.waitFor(terminal::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(terminal).getResultCode());

        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        TestApp.waitFor(() -> shown(main) instanceof TicketListFragment_);
        // The backend's own ticket list confirms exactly one ticket, with the ordered ticket id.
        JsonArray tickets = api("GET", "user/tickets", null).getAsJsonArray("items");
        assertEquals(1, tickets.size());
        assertEquals(order.getTicketId(), tickets.get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void unpaidCardOrderIsCancelledWithoutATicket() throws Exception {
        SideMenuActivity_ main = start();
        TicketOrderResponse order = order("card");
        // Kept to prove that a cancelled payment leaves the main screen's fragment unchanged.
        Fragment before = shown(main);

        Intent started = confirm(main, order, "card");
        WebTerminalActivity_ terminal = Robolectric.buildActivity(WebTerminalActivity_.class, started).setup().get();
        WebView webView = terminal.findViewById(R.id.external_payment_web_view);
        String page = http("GET", order.getWebTerminalLink().getUrl(), null, null);
        assertTrue(page, page.contains("Card payment"));
        // The page's own addresses load in the web view; only the end addresses are taken.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, order.getWebTerminalLink().getUrl()));
        // The page's Pay button posts its form; the stand-in's payment fails.
        endOn(webView, http("POST", order.getWebTerminalLink().getUrl(),
                "action=pay&number=4111111111111111&expiry=12%2F39&cvc=123", null));
        // The failed form post returns the failure end address, which endOn handed to the web view
        // client; the terminal must then finish cancelled.
        TestApp.waitFor(terminal::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terminal).getResultCode());

        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        TestApp.waitFor(() -> true);
        assertEquals(before, shown(main));
        // The order stays unpaid and no ticket is issued.
        assertFalse(backend.getLastOrder().get("paid").getAsBoolean());
        assertEquals(0, api("GET", "user/tickets", null).getAsJsonArray("items").size());
    }

    // --- Payment app (ExternalPaymentAppActivity_) ------------------------------------------

    @Test
    public void paymentAppReturningWithSuccessCompletesThePaidOrder() throws Exception {
        SideMenuActivity_ main = start();
        TicketOrderResponse order = order("app");

        // setup runs create, start and resume, during which the activity opens the payment app
        // with a VIEW on the order's payment app link.
        ActivityController<ExternalPaymentAppActivity_> payment = Robolectric.buildActivity(
                ExternalPaymentAppActivity_.class, confirm(main, order, "app")).setup();
        Intent appOpened = shadowOf(payment.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, appOpened.getAction());
        assertEquals(order.getPaymentAppLink().getUrl(), appOpened.getDataString());

        // The payment app is paid by the test, then goes back through the app's return link.
        backend.markPaid(backend.getLastOrder().get("id").getAsString());
        // Posting the confirm action to that link returns the app's return address; after markPaid
        // it ends in status=100, while the unpaid test below gets status=999.
        String returnLink = location(appOpened.getDataString(), "action=confirm");
        assertTrue(returnLink, returnLink.endsWith("status=100"));
        // The return link reaches the same activity instance as a new intent, which must then
        // finish with the payment's result.
        returnTo(payment, deepLink(returnLink));
        TestApp.waitFor(payment.get()::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(payment.get()).getResultCode());
        assertEquals(1, api("GET", "user/tickets", null).getAsJsonArray("items").size());
    }

    @Test
    public void paymentAppReturningWithFailureCancels() throws Exception {
        SideMenuActivity_ main = start();
        TicketOrderResponse order = order("app");

        ActivityController<ExternalPaymentAppActivity_> payment = Robolectric.buildActivity(
                ExternalPaymentAppActivity_.class, confirm(main, order, "app")).setup();
        Intent appOpened = shadowOf(payment.get()).getNextStartedActivity();

        String returnLink = location(appOpened.getDataString(), "action=confirm");
        assertTrue(returnLink, returnLink.endsWith("status=999"));
        returnTo(payment, deepLink(returnLink));
        TestApp.waitFor(payment.get()::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment.get()).getResultCode());
        assertFalse(backend.getLastOrder().get("paid").getAsBoolean());
        assertEquals(0, api("GET", "user/tickets", null).getAsJsonArray("items").size());
    }

    @Test
    public void missingPaymentAppOffersItsInstallation() throws Exception {
        SideMenuActivity_ main = start();
        // The payment app channel is made the preferred one before ordering.
        app.getPrefs().setPaymentChannelId("app");
        TicketOrderResponse order = order("app");
        Intent started = confirm(main, order, "app");
        // With checkActivities on, starting an activity that nothing resolves throws, so the
        // payment app link finds no handler, as if the app were not installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ExternalPaymentAppActivity_ payment = Robolectric.buildActivity(ExternalPaymentAppActivity_.class, started).setup().get();

        // The expected outcome is a shown dialog, with the payment activity still open rather than
        // finished.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(payment.isFinishing());
    }

    // --- No external step (ResultDeliveryActivity) ------------------------------------------

    @Test
    public void smsOrderHasNoPaymentStep() throws Exception {
        SideMenuActivity_ main = start();
        TicketOrderResponse order = order("sms");

        Intent started = confirm(main, order, "sms");
        // For SMS the helper starts ResultDeliveryActivity instead of a payment screen; create
        // alone is enough for it to finish with RESULT_OK.
        assertEquals(ResultDeliveryActivity.class.getName(), started.getComponent().getClassName());
        ResultDeliveryActivity delivery = Robolectric.buildActivity(ResultDeliveryActivity.class, started).create().get();

        assertTrue(delivery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(delivery).getResultCode());
    }

    // --- Rebuy (ticket card menu) -----------------------------------------------------------

    @Test
    public void rebuyOrdersTheTicketAgainWithTheChosenCard() throws Exception {
        backend = TestApp.start();
        TestApp.signIn(backend, "47", "41234567", true);
        // Two cards are added so the rebuy has to ask which one to use; the second card's id is
        // kept to check the order.
        addCard("4111111111111111");
        String second = addCard("5555555555554444");
        // Payments succeed only for this one API order, so a ticket exists to rebuy while the
        // rebuy's own order stays unpaid.
        backend.setPaymentsSucceed(true);
        JsonObject paid = api("POST", "user/ticketorder", orderBody("sms"));
        backend.setPaymentsSucceed(false);
        SideMenuActivity_ main = TestApp.next(TestApp.launch(), SideMenuActivity_.class);
        app = (MobillettApplication) RuntimeEnvironment.getApplication();
        // Card is the preferred channel, so the rebuy goes to the web terminal.
        app.getPrefs().setPaymentChannelId("card");

        main.navigateTo(R.id.side_menu_item_ticket_list);
        TestApp.waitFor(() -> shown(main) instanceof TicketListFragment_);
        RecyclerView list = main.findViewById(R.id.ticket_list);
        TestApp.waitFor(() -> list.getChildCount() > 0);
        TicketItemView card = (TicketItemView) list.getChildAt(0);
        // The ticket card's menu opens a popup window; clickPopupItem finds its rebuy entry
        // through the window list.
        card.findViewById(R.id.ticket_menu).performClick();
        TestApp.waitFor(() -> true);
        clickPopupItem(R.id.popup_action_rebuy);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the rebuy, after which the card choice dialog lists both cards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
        // Two cards: the user picks one.
        RecyclerView cards = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        TestApp.waitFor(() -> cards.getChildCount() == 2);
        // Child 1 is the second card added, whose id is in second.
        cards.getChildAt(1).performClick();

        Intent started = nextForResult(main);
        assertEquals(WebTerminalActivity_.class.getName(), started.getComponent().getClassName());
        JsonObject order = backend.getLastOrder();
        assertEquals(second, order.get("cardId").getAsString());
        assertEquals("card", order.get("paymentChannelId").getAsString());
        assertEquals("101", order.getAsJsonArray("elements").get(0).getAsJsonObject().get("typeId").getAsString());
        // A ticket id larger than the first order's shows a new order was placed rather than the
        // old one reused.
        assertTrue(order.get("ticketId").getAsInt() > paid.get("ticketId").getAsInt());
        // The terminal address handed to the web terminal ends with the new order's id.
        assertTrue(started.getStringExtra(WebTerminalActivity_.WEB_TERMINAL_URL_EXTRA).endsWith(order.get("id").getAsString()));
    }

    // --- Refill (settings → amount → payment method) ----------------------------------------

    @Test
    public void refillAmountEmptyOrOutsideTheAccountLimitsIsRefused() throws Exception {
        RefillSelectAmountActivity_ amountScreen = openRefill();

        // Empty input is refused with a toast; 10 lies outside the account limits and is refused
        // with a dialog whose text starts with the same message.
        enterCustomAmount(amountScreen, "");
        assertTrue(ShadowToast.showedToast(amountScreen.getString(R.string.invalid_refill_amount)));
        enterCustomAmount(amountScreen, "10");

        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertTrue(TestApp.texts(refused.getWindow().getDecorView()), TestApp.texts(refused.getWindow().getDecorView())
                .startsWith(amountScreen.getString(R.string.invalid_refill_amount) + "\n"));
        // Neither refusal starts the payment-method screen or places an order.
        assertNull(startedForResult(amountScreen));
        assertNull(backend.getLastOrder());
    }

    @Test
    public void refillAmountWithinTheLimitsIsSent() throws Exception {
        RefillSelectAmountActivity_ amountScreen = openRefill();

        enterCustomAmount(amountScreen, "150");

        ShadowActivity.IntentForResult methodStarted = startedForResult(amountScreen);
        assertEquals(RefillSelectPaymentMethodActivity_.class.getName(), methodStarted.intent.getComponent().getClassName());
        RefillSelectPaymentMethodActivity_ methodScreen = Robolectric.buildActivity(
                RefillSelectPaymentMethodActivity_.class, methodStarted.intent).setup().get();
        // The amount entered is shown on the next screen, beginning "kr 150".
        assertTrue(((TextView) methodScreen.findViewById(R.id.refill_amount)).getText().toString().startsWith("kr 150"));
        RecyclerView channels = methodScreen.findViewById(R.id.list_view);
        // Two payment channels are listed; the row labelled "Example Pay" leads to the payment
        // app.
        TestApp.waitFor(() -> channels.getChildCount() == 2);
        childWithText(channels, "Example Pay").performClick();

        Intent paymentStarted = nextForResult(methodScreen);
        assertEquals(ExternalPaymentAppActivity_.class.getName(), paymentStarted.getComponent().getClassName());
        // The refill order carries kind refill, amount 150 and the app channel, and stays unpaid
        // until the test marks it.
        JsonObject refill = backend.getLastOrder();
        assertEquals("refill", refill.get("kind").getAsString());
        assertEquals(150.0, refill.get("amount").getAsDouble(), 0.001);
        assertEquals("app", refill.get("paymentChannelId").getAsString());
        assertFalse(refill.get("paid").getAsBoolean());

        // Paid by the test, the payment app returns: the balance rises and both screens end.
        double balance = app.getUser().getFunds();
        backend.markPaid(refill.get("id").getAsString());
        ActivityController<ExternalPaymentAppActivity_> payment = Robolectric.buildActivity(
                ExternalPaymentAppActivity_.class, paymentStarted).setup();
        // The activity's first started intent is the payment app link; posting confirm to it gives
        // the return link, delivered through the deep link.
        returnTo(payment, deepLink(location(shadowOf(payment.get()).getNextStartedActivity().getDataString(), "action=confirm")));
        TestApp.waitFor(payment.get()::isFinishing);
        // Results are passed down by hand: each screen's result code goes to the screen below,
        // ending with RESULT_OK on the amount screen.
        shadowOf(methodScreen).receiveResult(paymentStarted, shadowOf(payment.get()).getResultCode(), null);
        TestApp.waitFor(methodScreen::isFinishing);
        shadowOf(amountScreen).receiveResult(methodStarted.intent, shadowOf(methodScreen).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(amountScreen).getResultCode());
        assertTrue(amountScreen.isFinishing());
        assertEquals(balance + 150, app.getUser().getFunds(), 0.001);
    }

    // --- Helpers -----------------------------------------------------------------------------

    private SideMenuActivity_ start() throws IOException {
        // Starts the backend, signs in, launches the app and sets app; order, api and confirm all
        // need this to have run first.
        backend = TestApp.start();
        TestApp.signIn(backend, "47", "41234567", true);
        SideMenuActivity_ main = TestApp.next(TestApp.launch(), SideMenuActivity_.class);
        app = (MobillettApplication) RuntimeEnvironment.getApplication();
        return main;
    }

    private RefillSelectAmountActivity_ openRefill() throws Exception {
        // Goes through settings to the refill row, builds the amount screen from the intent it
        // started for a result, and returns once its three preset amounts are listed.
        SideMenuActivity_ main = start();
        main.navigateTo(R.id.side_menu_item_settings);
        TestApp.waitFor(() -> shown(main) instanceof SettingsFragment_);
        View refillRow = main.findViewById(R.id.refill);
        TestApp.waitFor(refillRow::isShown);
        refillRow.performClick();
        Intent started = nextForResult(main);
        RefillSelectAmountActivity_ amountScreen = Robolectric.buildActivity(RefillSelectAmountActivity_.class, started).setup().get();
        RecyclerView presets = amountScreen.findViewById(R.id.list_view);
        TestApp.waitFor(() -> presets.getChildCount() == 3);
        return amountScreen;
    }

    /**
     * Opens the custom amount dialog, types the amount, which may be empty, and confirms with the
     * positive button.
     */
    private void enterCustomAmount(RefillSelectAmountActivity_ amountScreen, String amount) {
        amountScreen.findViewById(R.id.custom_amount_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAmountDialogAmount)).setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
    }

    /**
     * The app's own next step after an order, from the main screen with the payment request code.
     */
    private Intent confirm(SideMenuActivity_ main, TicketOrderResponse order, String channelId) throws Exception {
        // Picks the user's payment channel with the given id; when none matches, channel stays
        // null and null is passed to PaymentHelper.
        PaymentChannel channel = null;
        for (PaymentChannel c : User_LinkyExtKt.getPaymentChannelsLink(app.getUser()).getResource().getItems()) {
            if (c.getId().equals(channelId)) {
                channel = c;
            }
        }
        // Any error the helper reports fails the test at once.
        PaymentHelper.confirmOrderExternallyOrError(main, order, e -> {
            throw new AssertionError(e);
        }, channel, REQUEST_PAYMENT);
        // The helper must have started an activity for a result with REQUEST_PAYMENT; its intent
        // is returned for the test to build.
        ShadowActivity.IntentForResult started = startedForResult(main);
        assertEquals(REQUEST_PAYMENT, started.requestCode);
        return started.intent;
    }

    private static Intent nextForResult(Activity from) {
        // A one-element array lets the lambda hand back what it found, since locals used in a
        // lambda must be effectively final.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TestApp.waitFor(() -> (started[0] = startedForResult(from)) != null);
        return started[0].intent;
    }

    /**
     * The last activity started for a result, or null; the plain starts (the splash's start of
     * the main screen) are passed over. Robolectric keeps one list for the whole app.
     */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        // Each call takes an entry off the shadow's list, so entries with a negative request code,
        // which plain starts carry, are consumed and skipped until a start for a result or the end
        // of the list is reached.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode < 0);
        return started;
    }

    /**
     * The page's end: the web view is asked about the address the page goes to, as it would be.
     */
    private static void endOn(WebView webView, String address) {
        // The address must use the app's mobillett: scheme; a plain page address here would mean
        // the page has not ended.
        assertTrue(address, address.startsWith("mobillett:"));
        // The client's return value is not checked; the caller waits for the activity to finish
        // with the matching result instead.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, address);
    }

    /**
     * The return link, as Android would deliver it: it must reach ExternalPaymentAppActivity_
     * through the manifest's deep link.
     */
    private static Intent deepLink(String link) {
        // BROWSABLE is added because links opened from a browser or another app carry it, and the
        // manifest's filter is resolved against that.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ExternalPaymentAppActivity_.class.getName(), info.activityInfo.name);
        // The resolved class is set on the intent so the controller delivers a link aimed at
        // ExternalPaymentAppActivity_.
        return intent.setClassName(RuntimeEnvironment.getApplication(), info.activityInfo.name);
    }

    /**
     * The payment app covered the screen; its return link brings the screen back with that link.
     */
    private static void returnTo(ActivityController<ExternalPaymentAppActivity_> payment, Intent link) {
        // Pausing and stopping mimic the payment app covering the screen; newIntent then hands the
        // link to the same instance before it is restarted and resumed.
        payment.pause().stop();
        payment.newIntent(link).restart().resume();
    }

    private TicketOrderResponse order(String channelId) throws IOException {
        // The order is placed through the API rather than the UI, and the reply is read into the
        // app's response model with the app's shared Gson instance.
        JsonObject response = api("POST", "user/ticketorder", orderBody(channelId));
        return GsonSingleton.getInstance().fromJson(response, TicketOrderResponse.class);
    }

    private JsonObject orderBody(String channelId) {
        JsonObject element = new JsonObject();
        element.addProperty("typeId", "101");
        element.addProperty("quantity", 1);
        JsonArray elements = new JsonArray();
        elements.add(element);
        JsonObject body = new JsonObject();
        body.addProperty("paymentChannelId", channelId);
        body.add("elements", elements);
        // The callback is the app's redirect scheme from its string resources, followed by "://".
        body.addProperty("externalAppPaymentCallbackUrl",
                RuntimeEnvironment.getApplication().getString(R.string.external_payment_app_redirect_scheme) + "://");
        return body;
    }

    /**
     * Adds a card through the stand-in's add-card page and gives its id.
     */
    private String addCard(String number) throws IOException {
        // The add-card page address comes from the signed-in user's links.
        String page = api("GET", "user", null).getAsJsonObject("links").getAsJsonObject("addCreditCard").get("href").getAsString();
        // Card additions succeed only around this one post, so later card pages fail again.
        backend.setCardAdditionsSucceed(true);
        String end = location(page, "action=add&number=" + number + "&expiry=12%2F39&cvc=123&name=");
        backend.setCardAdditionsSucceed(false);
        // The end address carries the new card's id after its first '=', e.g. an address ending
        // "?id=42" gives "42".
        return end.substring(end.indexOf('=') + 1);
    }

    private JsonObject api(String method, String path, JsonObject body) throws IOException {
        // Credentials are the number and password the app saved at sign-in, sent as HTTP Basic
        // authorization by http.
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        String text = http(method, backend.getApiUrl() + path, body == null ? null : body.toString(),
                prefs.getNumber() + ":" + prefs.getPassword());
        return new Gson().fromJson(text, JsonObject.class);
    }

    /**
     * Posts a page's form and gives the address the page goes on to.
     */
    private static String location(String url, String form) throws IOException {
        // Redirects are not followed, so the form post returns the next address; a 2xx reply would
        // return the page body instead.
        return http("POST", url, form, null);
    }

    /**
     * An HTTP call that does not follow redirects: a redirect gives its address, anything else
     * the body.
     */
    private static String http(String method, String url, String body, String credentials) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirect addresses are returned rather than fetched, which also keeps app-scheme
        // addresses that HttpURLConnection could not load.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        // Credentials mark an API call with a JSON body; without them the body is sent as an
        // encoded page form.
        if (credentials != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        } else {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Any 3xx gives its Location header, e.g. 302 / 100 == 3; every other code must be 2xx, or
        // the assertion fails naming the URL.
        if (status / 100 == 3) {
            return connection.getHeaderField("Location");
        }
        assertEquals(url, 2, status / 100);
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        }
    }

    /**
     * Gives the first row whose texts contain the given text, and fails with all the list's texts
     * when none does.
     */
    private static View childWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + TestApp.texts(list));
    }

    /**
     * Taps the item of the shown popup menu, in the list of the popup's window.
     */
    private static void clickPopupItem(int itemId) throws Exception {
        // A popup menu lives in its own window outside the activity's views, so the window
        // manager's private list of root views is read by reflection and copied before looping,
        // since a click can change it.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (Object root : new ArrayList<>((List<?>) views.get(global.getMethod("getInstance").invoke(null)))) {
            // TestApp.findList gives a ListView inside a root view, or null for windows without
            // one.
            ListView menuList = TestApp.findList((View) root);
            if (menuList == null) {
                continue;
            }
            for (int i = 0; i < menuList.getAdapter().getCount(); i++) {
                Object entry = menuList.getAdapter().getItem(i);
                // Only entries that are menu items with the wanted id are clicked, through
                // performItemClick with the adapter's item id as a tap would.
                if (entry instanceof MenuItem && ((MenuItem) entry).getItemId() == itemId) {
                    menuList.performItemClick(null, i, menuList.getAdapter().getItemId(i));
                    TestApp.waitFor(() -> true);
                    return;
                }
            }
        }
        // Reached only when no shown window lists the item.
        throw new AssertionError("no shown menu item " + itemId);
    }

    private static Fragment shown(SideMenuActivity_ main) {
        // The fragment now in the side menu's content container, or null when it holds none.
        return main.getSupportFragmentManager().findFragmentById(R.id.side_menu_content);
    }
}

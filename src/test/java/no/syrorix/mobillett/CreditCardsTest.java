/*
 * Runs the credit card flow of the settings against the Backend started by TestApp. The card list
 * opens an add-card web page; the test fills in and posts that page over HTTP itself, then hands
 * the redirect address to the web view's WebViewClient as a page load would. The list's handling
 * of the result, the nickname and delete dialogs, and the cards stored by the backend are then
 * checked together. A backend started by a test is stopped after it.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import no.syrorix.mobillett.activity.CreditCardListActivity_;
import no.syrorix.mobillett.activity.CreditCardWebActivity_;
import no.syrorix.mobillett.fragments.SettingsFragment_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J24: the credit card list of the settings, a card added through the add-card page, renamed and
 * deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardsTest {

    private Backend backend;

    @After
    public void stopBackend() {
        // A test that fails before starting the backend leaves the field null.
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Fills the page's form as a browser would, posts it and answers the address the page ends
     * on (the redirect the web view would be asked to load).
     */
    private static String submitAddCardPage(String url, Map<String, String> values) throws IOException {
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page must contain a POST form, and the regex reads its input names in page order.
        assertTrue(page.contains("<form method=\"post\">"));
        StringBuilder form = new StringBuilder();
        Matcher input = Pattern.compile("<input name=\"(\\w+)\"").matcher(page);
        while (input.find()) {
            // An input with no entry in the map is sent empty; for example, with no cvc in the map
            // the body contains cvc= with nothing after it.
            String value = values.getOrDefault(input.group(1), "");
            form.append(form.length() == 0 ? "" : "&").append(input.group(1)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        // The action value comes from the map, not from an input on the page.
        form.append("&action=").append(values.get("action"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 3xx status and its Location header can be read; that
        // Location is the address the web view would be sent to.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Integer division turns any 3xx code into 3; for example, 302 / 100 = 3.
        assertEquals(3, connection.getResponseCode() / 100);
        return connection.getHeaderField("Location");
    }

    /**
     * Goes through the add-card page that the card list has opened with the values; answers the
     * web view's screen after the page's end address was handed to its WebViewClient.
     */
    static CreditCardWebActivity_ addCard(CreditCardListActivity_ list, Map<String, String> values) throws IOException {
        CreditCardWebActivity_ web = TestApp.next(list, CreditCardWebActivity_.class);
        WebView webView = web.findViewById(R.id.external_payment_web_view);
        // The add-card page is the last URL the web view was asked to load.
        String end = submitAddCardPage(shadowOf(webView).getLastLoadedUrl(), values);
        // true means the client handles the end address itself instead of letting the web view
        // load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, end));
        return web;
    }

    @Test
    public void addedCardIsRenamedAndDeleted() throws Exception {
        backend = TestApp.start();
        SettingsFragment_ settings = SettingsTest.openSettings(backend);
        settings.getView().findViewById(R.id.av_credit_cards).performClick();
        CreditCardListActivity_ list = TestApp.next(settings.getActivity(), CreditCardListActivity_.class);

        // With additions set to succeed, the web activity finishes with RESULT_OK and a result
        // intent, as the assertions below check.
        backend.setCardAdditionsSucceed(true);
        Map<String, String> card = new LinkedHashMap<>();
        card.put("number", "4111 1111 1111 1234");
        card.put("expiry", "12/39");
        card.put("cvc", "123");
        card.put("action", "add");
        list.findViewById(R.id.add_card_button).performClick();
        CreditCardWebActivity_ web = addCard(list, card);
        TestApp.waitFor(web::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        Intent added = shadowOf(web).getResultIntent();
        // The web activity's result is delivered to the list through its shadow, as the system
        // would do on return.
        shadowOf(list).receiveResult(new Intent(list, CreditCardWebActivity_.class), Activity.RESULT_OK, added);

        AlertDialog nickname = SettingsTest.latestDialog();
        ((EditText) nickname.findViewById(R.id.etCreditcardDialogNickname)).setText("Work card");
        SettingsTest.press(nickname, DialogInterface.BUTTON_POSITIVE);
        // The rename is checked first in the backend and then in the list, and both are polled
        // with waitFor because neither is done when press returns.
        TestApp.waitFor(() -> "Work card".equals(cards().get(0).getAsJsonObject().get("name").getAsString()));
        RecyclerView cardList = list.findViewById(R.id.card_list);
        TestApp.waitFor(() -> cardList.getChildCount() == 1 && TestApp.texts(cardList).contains("Work card"));

        cardList.getChildAt(0).performClick();
        // The neutral button of the card's dialog, then the positive button of the next dialog,
        // delete the card, as the empty backend list and the empty list view show.
        SettingsTest.press(SettingsTest.latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        SettingsTest.press(SettingsTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> cards().size() == 0);
        TestApp.waitFor(() -> cardList.getChildCount() == 0);
    }

    @Test
    public void unpaidCardTerminalCancelsTheAddition() throws Exception {
        backend = TestApp.start();
        SettingsFragment_ settings = SettingsTest.openSettings(backend);
        settings.getView().findViewById(R.id.av_credit_cards).performClick();
        CreditCardListActivity_ list = TestApp.next(settings.getActivity(), CreditCardListActivity_.class);

        // setCardAdditionsSucceed is not called in this test, and cvc is posted empty.
        Map<String, String> card = new LinkedHashMap<>();
        card.put("number", "4111 1111 1111 1234");
        card.put("expiry", "12/39");
        card.put("action", "add");
        list.findViewById(R.id.add_card_button).performClick();
        CreditCardWebActivity_ web = addCard(list, card);

        // The web view's client has already finished the activity with RESULT_CANCELED. Handling
        // that result closes the list as well, and no card is stored.
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        shadowOf(list).receiveResult(new Intent(list, CreditCardWebActivity_.class), Activity.RESULT_CANCELED, null);
        assertTrue(list.isFinishing());
        assertEquals(0, cards().size());
    }

    private JsonArray cards() {
        return backend.getUser(SettingsTest.USER).getAsJsonArray("cards");
    }
}

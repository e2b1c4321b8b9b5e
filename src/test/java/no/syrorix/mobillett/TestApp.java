package no.syrorix.mobillett;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import backend.Backend;
import no.syrorix.mobillett.utility.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests and the start runner share: the backend stand-in on the port the app's settings
 * name, the host's part that Robolectric leaves out, waiting for the app's background work, a
 * signed-in user made through the stand-in's PIN sign-in, and the texts a screen shows.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Starts the stand-in and does what Android would before the first screen: Picasso's content
     * provider and FirebaseInitProvider, which Robolectric does not start.
     */
    public static Backend start() throws IOException {
        // The port is fixed because the app's settings name it, so only one backend runs at a
        // time; each test stops its own in @After.
        Backend backend = Backend.start(Backend.DEFAULT_PORT);
        // Must run before the first screen is launched.
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        return backend;
    }

    /**
     * Runs the main looper until the condition holds, while the app's background threads work.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what background threads have posted to the main thread; the sleep gives those
            // threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final pass runs work posted as the condition turned true; waitFor(() -> true) is thus
        // one looper pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the activity starts another one, then sets that one up as Android would.
     */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(Activity from, Class<A> type) {
        return nextController(from, type).get();
    }

    public static <A extends Activity> ActivityController<A> nextController(Activity from, Class<A> type) {
        Intent[] started = new Intent[1];
        // An array so the lambda can store the intent; each call takes the intent off the queue,
        // so the next call sees the next start.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The failure message names the class that was started instead.
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        // setup takes the activity through create, start and resume, as Android would.
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /**
     * The launcher start: SplashScreenActivity_ with the manifest's MAIN intent.
     */
    public static Activity launch() {
        // The intent the launcher sends, aimed at the splash screen as the manifest's MAIN entry.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "no.syrorix.mobillett.activity.SplashScreenActivity_");
        return Robolectric.buildActivity(no.syrorix.mobillett.activity.SplashScreenActivity_.class, intent).setup().get();
    }

    /**
     * Signs a number in through the stand-in's PIN sign-in, accepts its terms when asked to, and
     * stores the credentials as the app does.
     */
    public static void signIn(Backend backend, String countryCode, String number, boolean acceptTerms) throws IOException {
        JsonObject challenge = new JsonObject();
        challenge.addProperty("mobileCc", countryCode);
        challenge.addProperty("mobileNumber", number);
        // The challenge answer carries the link that the PIN is sent to.
        JsonObject response = call("POST", backend.getApiUrl() + "pincodechallenge", challenge.toString(), null);
        String verification = response.getAsJsonObject("links").getAsJsonObject("verification").get("href").getAsString();
        // The same object is reused, so the verification body holds the country code and number
        // plus the PIN read from the backend.
        challenge.addProperty("pinCode", backend.getPin(countryCode, number));
        JsonObject credentials = call("POST", verification, challenge.toString(), null);
        String username = credentials.get("username").getAsString();
        String password = credentials.get("password").getAsString();
        if (acceptTerms) {
            call("POST", backend.getApiUrl() + "user/acceptterms", null, username + ":" + password);
        }
        // Stored last, so the app starts signed in with exactly these credentials.
        new Preferences(RuntimeEnvironment.getApplication()).setCredentials(username, password);
    }

    /**
     * A JSON call to the stand-in, with Basic credentials ("user:password") when given; an error
     * status fails with an IOException.
     */
    static JsonObject call(String method, String url, String body, String credentials) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (credentials != null) {
            // Basic authorization is the Base64 of "user:password" in UTF-8.
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        // A GET sends no body, since asking for output would turn it into a POST; other methods
        // send an empty body when none is given.
        if (!"GET".equals(method)) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException for an error status, so failed calls never reach
        // the parser.
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            JsonObject result = new Gson().fromJson(in, JsonObject.class);
            // Gson returns null for an empty response body; callers get an empty object instead.
            return result == null ? new JsonObject() : result;
        }
    }

    /**
     * Taps the button that opens a popup menu and returns the list of its items.
     */
    static ListView popupMenu(View button) {
        button.performClick();
        // One looper pass, so the popup is shown before the latest popup window is read.
        shadowOf(Looper.getMainLooper()).idle();
        return findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    /**
     * Picks the item with the id from a popup menu's list.
     */
    static void pick(ListView items, int itemId) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // A null view and id 0 are enough for the list to run the item's click.
                items.performItemClick(null, i, 0);
                // One looper pass, so the item's action runs before returning.
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /**
     * Depth-first; returns the first ListView found, or null when there is none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the shown views, in layout order.
     */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view is skipped together with everything under it.
        if (!view.isShown()) {
            return;
        }
        // Each non-empty text ends with a newline; empty texts add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}

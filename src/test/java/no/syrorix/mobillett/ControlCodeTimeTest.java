package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import backend.Backend;
import no.syrorix.mobillett.activity.ControlCodeActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.User_LinkyExtKt;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J30: the control screen of a paid ticket counts the time since its validity began on the
 * adjusted clock, and closes when the device clock is changed.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCodeTimeTest {

    private Backend backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void controlScreenClosesWhenTheClockIsChanged() throws Exception {
        backend = TestApp.start();
        TestApp.signIn(backend, "47", "41234567", true);
        TestApp.next(TestApp.launch(), SideMenuActivity_.class);
        MobillettApplication app = (MobillettApplication) RuntimeEnvironment.getApplication();
        orderPaidSingleTicket(app);
        Ticket ticket = User_LinkyExtKt.getTicketsLink(app.getUser())
                .httpGet(API_.getInstance_(app).getRestTemplate()).getItems().get(0);

        ControlCodeActivity_ control = Robolectric.buildActivity(ControlCodeActivity_.class,
                ControlCodeActivity_.intent(app).ticket(ticket).get()).setup().get();
        TestApp.waitFor(() -> true);
        assertEquals(ticket.getControlCode(), ((TextView) control.findViewById(R.id.days_word)).getText().toString());
        assertTrue(((TextView) control.findViewById(R.id.countdown_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertFalse(control.isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        TestApp.waitFor(() -> true);

        assertTrue(control.isFinishing());
    }

    /**
     * An adult single ticket for zone Z1 ordered with a card on the backend and marked paid there.
     */
    private void orderPaidSingleTicket(MobillettApplication app) throws IOException {
        JsonObject element = new JsonObject();
        element.addProperty("typeId", "101");
        element.addProperty("quantity", 1);
        JsonArray elements = new JsonArray();
        elements.add(element);
        JsonObject order = new JsonObject();
        order.addProperty("paymentChannelId", "card");
        order.add("elements", elements);
        order.addProperty("fromId", "Z1");
        order.addProperty("toId", "Z1");

        Preferences prefs = new Preferences(app);
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getApiUrl() + "user/ticketorder").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (prefs.getNumber() + ":" + prefs.getPassword()).getBytes(StandardCharsets.UTF_8)));
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(order.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
        assertTrue(backend.markPaid(backend.getLastOrder().get("id").getAsString()));
    }
}

package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.Backend;
import no.syrorix.mobillett.activity.ResultDeliveryActivity;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.dialog.ConfirmationDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * J5, J6, J8: buying tickets in the purchase menu points up to the order the stand-in prices.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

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
        waitForRows(types, "Adult");

        click(main.findViewById(R.id.payment_channels_list), "SMS");
        waitForRows(types, "Adult");
        click(types, "Adult");
        click(types, "Adult");
        click(types, "Child");
        main.findViewById(R.id.buy_button).performClick();
        confirm(main);

        TestApp.waitFor(() -> backend.getLastOrder() != null);
        JsonObject order = backend.getLastOrder();
        assertEquals("sms", order.get("paymentChannelId").getAsString());
        assertEquals("Z1", order.get("fromId").getAsString());
        JsonArray elements = order.getAsJsonArray("elements");
        assertEquals("101", elements.get(0).getAsJsonObject().get("typeId").getAsString());
        assertEquals(2, elements.get(0).getAsJsonObject().get("quantity").getAsInt());
        assertEquals("102", elements.get(1).getAsJsonObject().get("typeId").getAsString());
        assertEquals(1, elements.get(1).getAsJsonObject().get("quantity").getAsInt());
        assertEquals(100.0, order.get("amount").getAsDouble(), 0.001);
        Intent payment = nextForResult(main);
        assertEquals(ResultDeliveryActivity.class.getName(), payment.getComponent().getClassName());
    }

    private SideMenuActivity_ signedInMain() throws Exception {
        backend = TestApp.start();
        TestApp.signIn(backend, "47", "41234567", true);
        return TestApp.next(TestApp.launch(), SideMenuActivity_.class);
    }

    private static Intent nextForResult(SideMenuActivity_ main) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TestApp.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        return started[0].intent;
    }

    private static void confirm(SideMenuActivity_ main) {
        TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("confirmation_dialog") != null);
        ConfirmationDialogFragment dialog = (ConfirmationDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("confirmation_dialog");
        dialog.getDialog().findViewById(R.id.confirmation_button).performClick();
    }

    private static void waitForRows(RecyclerView list, String text) {
        TestApp.waitFor(() -> row(list, text) != null);
    }

    private static void click(RecyclerView list, String text) {
        waitForRows(list, text);
        row(list, text).performClick();
        TestApp.waitFor(() -> true);
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (TestApp.texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }
}

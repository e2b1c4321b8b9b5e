package no.syrorix.android.architectureutils.externalpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import no.syrorix.android.architectureutils.view.ProgressOverlayView_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalPaymentWebViewActivityTest {

    /**
     * Sets the views as the generated subclasses do, without their layout.
     */
    public static class PaymentActivity extends ExternalPaymentWebViewActivity {
        String successId;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            webView = new WebView(this);
            progressOverlay = ProgressOverlayView_.build(this);
            root.addView(webView);
            root.addView(progressOverlay);
            setContentView(root);
            afterViews();
        }

        @Override
        protected String getExternalPaymentUrl() {
            return "https://pay.example/terminal";
        }

        @Override
        public void onExternalPaymentSuccess(String paymentMethodId) {
            successId = paymentMethodId;
        }
    }

    private final PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();

    private boolean sendWebViewTo(String url) {
        return shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
    }

    @Test
    public void loadsThePaymentPage() {
        assertEquals("https://pay.example/terminal", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void successAddressReportsTheNewPaymentMethodId() {
        assertTrue(sendWebViewTo("mobillett:transsuccess?paymentMethodId=42"));

        assertEquals("42", activity.successId);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelAddressClosesTheScreenAsCancelled() {
        assertTrue(sendWebViewTo("mobillett:transcancel"));

        assertNull(activity.successId);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void otherAddressesAreLoadedInTheWebView() {
        assertFalse(sendWebViewTo("https://pay.example/3ds"));
        assertNull(activity.successId);
    }
}

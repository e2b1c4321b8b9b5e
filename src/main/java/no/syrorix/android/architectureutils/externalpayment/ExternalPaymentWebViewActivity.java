package no.syrorix.android.architectureutils.externalpayment;

import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;

/**
 * Shows an external payment page in a web view. The page ends the payment by going to the success
 * or the cancel address, which the web view does not load but reports to the listener methods.
 * The subclass sets the views from the layout external_payment_web_view_activity and then calls
 * afterViews.
 */
public abstract class ExternalPaymentWebViewActivity extends AppCompatActivity implements ExternalPaymentWebViewListener {

    /**
     * Addresses starting with these prefixes are caught in shouldOverrideUrlLoading and never
     * loaded.
     */
    private static final String SUCCESS_URL = "mobillett:transsuccess";

    private static final String CANCELLED_URL = "mobillett:transcancel";

    protected WebView webView;

    protected ProgressOverlayView progressOverlay;

    /**
     * The address of the payment page.
     */
    protected abstract String getExternalPaymentUrl() throws NoSuchLinkException;

    protected void afterViews() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // Set before loadUrl, so the very first navigation is already watched.
        webView.setWebViewClient(new ExternalPaymentWebViewClient());

        try {
            webView.loadUrl(getExternalPaymentUrl());
        } catch (NoSuchLinkException e) {
            // Without a payment page the payment cannot go on.
            e.printStackTrace();
            // Closes the screen with RESULT_CANCELED.
            onExternalPaymentCancelled();
        }
    }

    @Override
    public String getExternalPaymentCancelledUrl() {
        return CANCELLED_URL;
    }

    @Override
    public String getExternalPaymentSuccessUrl() {
        return SUCCESS_URL;
    }

    /**
     * Closes the screen with RESULT_CANCELED.
     */
    @Override
    public void onExternalPaymentCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void setIsLoading(boolean isLoading) {
        if (isLoading) {
            progressOverlay.show();
        } else {
            progressOverlay.hide();
        }
    }

    /**
     * The success address may end with the id of the new payment method, after a '/', '?' or
     * '=': "mobillett:transsuccess?paymentMethodId=42" gives "42", and the bare address gives an
     * empty id.
     */
    private String getPaymentMethodId(String successUrl) {
        // Precondition: successUrl starts with the success address. When rest holds no '/', '?' or
        // '=', start is -1 and the whole rest is returned, e.g. "...transsuccessX" gives "X".
        String rest = successUrl.substring(getExternalPaymentSuccessUrl().length());
        // The last separator wins: "?a=1&b=2" gives "2".
        int start = Math.max(rest.lastIndexOf('/'), Math.max(rest.lastIndexOf('?'), rest.lastIndexOf('=')));
        return rest.substring(start + 1);
    }

    private class ExternalPaymentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Success is checked first; returning true stops the web view from loading the
            // address.
            if (url.startsWith(getExternalPaymentSuccessUrl())) {
                onExternalPaymentSuccess(getPaymentMethodId(url));
                return true;
            }
            if (url.startsWith(getExternalPaymentCancelledUrl())) {
                onExternalPaymentCancelled();
                return true;
            }
            // false lets the web view load every other address itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page load keeps the overlay up until it finishes.
            setIsLoading(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setIsLoading(false);
        }
    }
}

/*
 * Callbacks that give an external payment web view its success and cancel URLs, and receive its
 * outcome and loading state.
 */
package no.syrorix.android.architectureutils.externalpayment;

public interface ExternalPaymentWebViewListener {
    String getExternalPaymentCancelledUrl();

    String getExternalPaymentSuccessUrl();

    void onExternalPaymentSuccess(String returnUrl);

    void onExternalPaymentCancelled();

    void setIsLoading(boolean isLoading);
}

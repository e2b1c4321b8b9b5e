/*
 * Lets the user pay a fixed refill amount through a chosen payment channel. Once the channel list
 * is shown, a tap records the channel and hands the purchase to PaymentHelper, which calls back
 * through the PaymentListener methods. When PaymentHelper reports the payment ready, the refill
 * request is posted to the account in the background and the response goes back to PaymentHelper
 * for external confirmation under REQUEST_EXTERNAL_PAYMENT. A successful external result reloads
 * the user's funds before the screen finishes with RESULT_OK. The tapped channel is kept in a
 * field between the tap and the ready callback.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.PaymentOptionsAdapter;
import no.syrorix.mobillett.model.AccountRefillRequest;
import no.syrorix.mobillett.model.PaymentChannel;
import no.syrorix.mobillett.model.TicketOrderResponse;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.utility.PaymentHelper;
import no.syrorix.mobillett.view.SilverDividerItemDecoration;

/**
 * Second step of an account refill: the amount is given, the user picks a payment channel that can
 * be used for refills, and the account's refill link orders it. The payment step follows through
 * PaymentHelper; its result is this screen's result.
 */
public class RefillSelectPaymentMethodActivity extends MobillettActivity implements PaymentHelper.PaymentListener {

    /**
     * Request code handed to PaymentHelper.confirmOrderExternallyOrError; the external payment's
     * result is expected back under this code.
     */
    public static final int REQUEST_EXTERNAL_PAYMENT = 1;

    protected PaymentOptionsAdapter adapter;

    /**
     * Refill amount, shown after "kr " and sent both to PaymentHelper.startPurchase and in the
     * AccountRefillRequest.
     */
    protected double amount;

    protected TextView amountView;

    protected ProgressOverlayView progressOverlay;

    protected RecyclerView paymentOptionsListView;

    /**
     * Overwritten on each tap, and read by onPaymentReadyToBeProcessed, so it must hold the tapped
     * channel by the time that callback runs.
     */
    private PaymentChannel selectedPaymentChannel;

    protected void afterViews() {
        amountView.setText("kr " + FormatTools.monetary(amount));
        adapter.loadPaymentChannels(true, true);
        paymentOptionsListView.addItemDecoration(new SilverDividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        paymentOptionsListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        paymentOptionsListView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, view, channel) -> {
            // Stored before startPurchase because onPaymentReadyToBeProcessed reads this field,
            // not the channel passed here.
            selectedPaymentChannel = channel;
            PaymentHelper.startPurchase(app, this, null, this, amount, channel);
        });
    }

    @Override
    public void onNewCreditCardRequired() {
        CreditCardListActivity_.intent(this).doAddCard(true).start();
    }

    @Override
    public void onRefillRequired() {
        // An account is not refilled from itself: such channels are not listed.
    }

    @Override
    public void onPaymentReadyToBeProcessed(final String cardId) {
        // Captured in a final local so the request and the success callback both use this order's
        // channel, even if another channel is tapped while the post runs.
        final PaymentChannel paymentChannel = selectedPaymentChannel;
        final AccountRefillRequest request = new AccountRefillRequest(amount, paymentChannel.getId())
                .setCardId(cardId)
                .setExternalAppPaymentCallbackUrl(getString(R.string.external_payment_app_redirect_scheme) + "://");
        new BackgroundLoader<>(this, new SimpleBackgroundTask<TicketOrderResponse>() {
            @Override
            public void onLoadStart() {
                // The overlay and the adapter's loading state are undone in onLoadEnd, which runs
                // after both success and error.
                progressOverlay.show();
                adapter.setIsLoading(true);
            }

            @Override
            public TicketOrderResponse onLoadExecute() throws Exception {
                // Posts to the signed-in user's account refill link. The card id from
                // PaymentHelper and the app's redirect scheme travel in the request.
                return app.getUser().getAccount().getRefillLink().httpPost(api.getRestTemplate(), request);
            }

            @Override
            public void onLoadSuccess(TicketOrderResponse response) {
                // A failure reported while confirming shows its message in a short toast, and the
                // screen stays open for another try.
                PaymentHelper.confirmOrderExternallyOrError(RefillSelectPaymentMethodActivity.this, response,
                        e -> Toast.makeText(RefillSelectPaymentMethodActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show(),
                        paymentChannel, REQUEST_EXTERNAL_PAYMENT);
            }

            @Override
            public void onLoadError(Context context, Exception e) {
                Toast.makeText(context, getString(R.string.order_confirmation_failed) + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadEnd(Context context) {
                progressOverlay.hide();
                adapter.setIsLoading(false);
            }
        }).start();
    }

    /**
     * A completed payment raised the balance: the funds are loaded again before the result goes
     * back.
     */
    protected void onExternalPaymentResult(int resultCode) {
        // A cancelled or failed payment leaves the screen open with no result set.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        new BackgroundLoader<>(this, new SimpleBackgroundTask<Void>() {
            @Override
            public Void onLoadExecute() throws Exception {
                app.getUser().downloadFunds(api.getRestTemplate());
                return null;
            }

            @Override
            public void onLoadEnd(Context context) {
                // Set in onLoadEnd rather than on success, so the screen closes with RESULT_OK
                // even when reloading the funds fails.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }).start();
    }
}

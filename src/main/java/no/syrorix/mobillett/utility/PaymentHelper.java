/*
 * Checks whether the logged-in user can pay through the chosen channel, then reports back through
 * PaymentListener. startPurchase picks a check by channel type. Card payment asks the user to pick
 * a saved card or to add one. SMS and account payment compare the checkout value with a limit.
 * External-app payment goes straight through. Once an order exists, confirmOrderExternallyOrError
 * picks the screen that completes it: the web terminal if the response has that link, otherwise
 * the external payment app or an immediate OK result. Each screen is started for result with the
 * caller's request code.
 */
package no.syrorix.mobillett.utility;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.ExternalPaymentAppActivity_;
import no.syrorix.mobillett.activity.MobillettActivity;
import no.syrorix.mobillett.activity.ResultDeliveryActivity;
import no.syrorix.mobillett.activity.WebTerminalActivity_;
import no.syrorix.mobillett.dialog.CreditCardDialogFragment;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.model.PaymentChannel;
import no.syrorix.mobillett.model.PaymentChannelType;
import no.syrorix.mobillett.model.PaymentMethodCreditCard;
import no.syrorix.mobillett.model.TicketOrderResponse;
import no.syrorix.mobillett.model.User;

public class PaymentHelper {

    /**
     * With no logged-in user, this returns without calling the listener. Link exceptions from the
     * channel checks are swallowed, and a channel type outside the four cases does nothing, so the
     * listener may never be called.
     */
    public static void startPurchase(final MobillettApplication application,
                                     final MobillettActivity activity,
                                     final Fragment fragment,
                                     final PaymentListener listener,
                                     double checkoutValue,
                                     PaymentChannel paymentChannel) {

        final User user;

        try {
            user = application.getUser();
        } catch (NotLoggedInException e) {
            e.printStackTrace();
            return;
        }

        try {
            switch (paymentChannel.getType()) {
                case CREDITCARD:
                    creditCardPayment(activity, fragment, listener, user);
                    break;
                case SMS:
                    smsPayment(activity, listener, checkoutValue, user);
                    break;
                case ACCOUNT:
                    accountPayment(activity, listener, checkoutValue, user);
                    break;
                case EXTERNAL_APP:
                    // External-app payments need no check here and pass a null channel id.
                    listener.onPaymentReadyToBeProcessed(null);
                    break;
            }
        } catch (NoSuchLinkException | LinkNotResolvedException e) {
            // NOOP
        }
    }

    /**
     * With no saved cards, a Yes/No dialog appears; only Yes calls onNewCreditCardRequired, and No
     * has no action. Otherwise a card picker opens, and choosing a card passes its id as the
     * channel id.
     */
    private static void creditCardPayment(final MobillettActivity activity, Fragment fragment, final PaymentListener listener, final User user)
            throws LinkNotResolvedException, NoSuchLinkException {
        final List<PaymentMethodCreditCard> creditCardList = user.getCreditCards();

        if (creditCardList.size() == 0) {
            new CustomDialog(activity,
                    R.string.msg_cc_required_title,
                    R.string.msg_cc_required,
                    R.string.btn_yes, R.string.btn_no,
                    (dialog, which) -> listener.onNewCreditCardRequired(), null);
        } else {
            final CreditCardDialogFragment ccDialog = CreditCardDialogFragment
                    .newInstance(creditCardList)
                    .setOnCardSelectedListener(
                            card -> listener.onPaymentReadyToBeProcessed(card.getId())
                    );

            // Links the dialog to the calling fragment only when the caller passed one.
            if (fragment != null) {
                ccDialog.setTargetFragment(fragment, 0);
            }

            ccDialog.show(activity.getSupportFragmentManager(), "credit_card_dialog");
        }
    }

    /**
     * The limit is inclusive. With a max of 500, a checkout of 500 proceeds, while 500.5 shows a
     * toast with the formatted max and does not call the listener.
     */
    private static void smsPayment(final MobillettActivity activity, final PaymentListener listener, double checkoutValue, final User user)
            throws NoSuchLinkException, LinkNotResolvedException {
        final double max = user.getSms().getMaxAmount();

        if (checkoutValue > max) {
            Toast.makeText(activity, activity.getString(R.string.max_charge_x, "kr " + FormatTools.monetary(max)), Toast.LENGTH_SHORT).show();
        } else {
            listener.onPaymentReadyToBeProcessed(null);
        }
    }

    /**
     * Uses the same inclusive comparison, against the user's funds. If the account link cannot be
     * resolved, the account name stays empty, so the dialog title still formats. Sub-users get an
     * OK-only dialog with no action; other users get a Yes/No dialog whose Yes calls
     * onRefillRequired.
     */
    private static void accountPayment(final MobillettActivity activity, final PaymentListener listener, double checkoutValue, final User user) {
        if (checkoutValue > user.getFunds()) {
            String accountName = "";
            try {
                accountName = user.getAccount().getName();
            } catch (LinkNotResolvedException | NoSuchLinkException ignored) {
            }

            if (user.isSubUser()) {
                new CustomDialog(activity, activity.getString(R.string.refill_mobile_account, accountName), activity.getString(R.string.msg_funds_subuser_required), activity.getString(R.string.ok),
                        null, null, null
                );
            } else {

                new CustomDialog(activity, activity.getString(R.string.refill_mobile_account, accountName), activity.getString(R.string.msg_funds_required), activity.getString(R.string.btn_yes),
                        activity.getString(R.string.btn_no), (dialog, which) -> listener.onRefillRequired(), null
                );
            }
        } else {
            listener.onPaymentReadyToBeProcessed(null);
        }
    }

    /**
     * A null activity is reported to errorListener as a NullPointerException, and nothing is
     * started. A NoSuchLinkException from getWebTerminalLink selects the fallback path.
     */
    public static void confirmOrderExternallyOrError(FragmentActivity activity,
                                                     TicketOrderResponse orderResponse,
                                                     OnOrderConfirmErrorListener errorListener,
                                                     PaymentChannel paymentChannel,
                                                     int requestCode) {

        if (activity == null) {
            errorListener.onOrderConfirmError(new NullPointerException("Activity not running"));
            return;
        }

        try {
            // The ticket has been ordered. Collect the ticket
            WebTerminalActivity_
                    .intent(activity)
                    .webTerminalUrl(orderResponse.getWebTerminalLink().getUrl())
                    .startForResult(requestCode);
            // Fades to the new screen right after it starts.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (NoSuchLinkException e) {
            // A NullPointerException in the fallback path, for example from a null paymentChannel,
            // goes to errorListener instead of propagating.
            try {
                // The ticket has been ordered. Collect the ticket
                if (PaymentChannelType.EXTERNAL_APP.equals(paymentChannel.getType())) {
                    ExternalPaymentAppActivity_
                            .intent(activity)
                            .ticketOrderResponse(orderResponse)
                            .autoStartPayment(true)
                            .startForResult(requestCode);

                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                } else {
                    // deliver an OK result for the request code
                    ActivityCompat.startActivityForResult(
                            activity,
                            new Intent(activity, ResultDeliveryActivity.class)
                                    .putExtra(ResultDeliveryActivity.RESULT_EXTRA, Activity.RESULT_OK),
                            requestCode,
                            null);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                errorListener.onOrderConfirmError(npe);
            }
        }
    }

    /**
     * Receives failures from confirmOrderExternallyOrError.
     */
    public interface OnOrderConfirmErrorListener {
        void onOrderConfirmError(Exception e);
    }

    /**
     * startPurchase calls onPaymentReadyToBeProcessed directly, while the first two methods are
     * only called from dialog buttons. channelId is the selected card id for card payments and
     * null for every other channel.
     */
    public interface PaymentListener {
        void onNewCreditCardRequired();

        void onRefillRequired();

        void onPaymentReadyToBeProcessed(String channelId);
    }
}

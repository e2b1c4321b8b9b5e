/*
 * Carries out a ticket's menu actions against the ticket's server links. Sending a receipt and
 * rebuying first open a dialog; rebuying then runs the user's configured authentication and may
 * ask for a payment card before ordering. Each network call runs in a BackgroundLoader task whose
 * onLoadExecute holds the HTTP post and whose other callbacks update the UI. Move, activate and
 * rebuy bracket their work with TicketMenuProgressListener calls. Move and activate end by
 * broadcasting a local ticket-reload intent, and a rebuy order is handed to PaymentHelper for
 * confirmation.
 */
package no.syrorix.mobillett.listener;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.Callable;

import no.syrorix.android.architectureutils.util.Keyboard;
import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.SendTicketActivity;
import no.syrorix.mobillett.activity.SendTicketActivity_;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.dialog.CreditCardDialogFragment;
import no.syrorix.mobillett.dialog.DialogFactory;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.exception.PaymentChannelNotFoundException;
import no.syrorix.mobillett.fingerprint.UnifiedAuthenticator;
import no.syrorix.mobillett.fragments.AutomatFragment;
import no.syrorix.mobillett.model.EmailReceiptRequest;
import no.syrorix.mobillett.model.PaymentChannel;
import no.syrorix.mobillett.model.PaymentChannelType;
import no.syrorix.mobillett.model.PaymentMethodCreditCard;
import no.syrorix.mobillett.model.ReBuyTicketOrderRequest;
import no.syrorix.mobillett.model.Security;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.TicketOrderResponse;
import no.syrorix.mobillett.network.CloudMessaging;
import no.syrorix.mobillett.prefs.SecurityPreferences_;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.PaymentHelper;

import org.springframework.web.client.RestTemplate;

public class TicketMenuListenerImpl implements TicketMenuListener {
    /**
     * The hosting activity serves as the Context for dialogs, toasts and loaders, and its fragment
     * manager shows the card picker.
     */
    final FragmentActivity context;
    /**
     * The application instance, taken from the activity; it supplies the logged-in user and
     * preferences and is the context for local broadcasts.
     */
    private final MobillettApplication app;
    /**
     * Told when a move, activate or rebuy request starts and ends; the receipt task does not call
     * it.
     */
    private final TicketMenuProgressListener progressListener;

    public TicketMenuListenerImpl(FragmentActivity context, TicketMenuProgressListener progressListener) {
        this.context = context;
        this.app = (MobillettApplication) context.getApplicationContext();
        this.progressListener = progressListener;
    }

    @Override
    public void onSendReceipt(final Ticket ticket) {
        // A null ticket does nothing. The dialog hands back the entered email, and each submission
        // starts its own loader that posts an EmailReceiptRequest to the ticket's receipt link.
        // Only success gives feedback, as a toast.
        if (ticket != null) {
            AlertDialog dialog = DialogFactory.createTicketReceiptDialog(context, email ->
                new BackgroundLoader<>(context, new SimpleBackgroundTask<Void>() {
                    @Override
                    public Void onLoadExecute() throws Exception {
                        RestTemplate restTemplate = API_.getInstance_(context).getRestTemplate();
                        ticket.getReceiptLink().httpPost(restTemplate, new EmailReceiptRequest(email));

                        return null;
                    }
                    @Override
                    public void onLoadSuccess(Void nothing) {
                        if (context != null) {
                            Toast.makeText(context, R.string.msg_receipt_sent, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).start()
            );
            dialog.show();
            // Brings up the soft keyboard once the dialog is showing, for entering the address.
            Keyboard.show(dialog);
        }
    }

    @Override
    public void onReBuyTicket(Ticket ticket) {
        if (ticket != null) {
            displayReBuyDialog(ticket);
        }
    }

    /**
     * Unlike the other entries there is no null check, so the ticket must be non-null for getId().
     * The send screen is started for a result, with the request code held in SendTicketActivity.
     */
    @Override
    public void onSendTicket(Ticket ticket) {
        // The ticket list reloads when it resumes after the send screen (request code 9920).
        SendTicketActivity_.intent(context).ticketId(ticket.getId()).startForResult(SendTicketActivity.SEND_TICKET_ACTIVITY_REQUEST);
    }

    @Override
    public void onMoveTicket(Ticket ticket) {
        // A null ticket throws here, because the method reference is bound to it. Otherwise the
        // link is read only through link.call() inside onLoadExecute, so any exception from the
        // getter is raised inside the task, not out of this method.
        postToTicketLink(ticket, ticket::getMoveTicketLink);
    }

    /**
     * Posts to one of the ticket's links (move, activate) in the background, then has the ticket
     * lists reload.
     */
    private void postToTicketLink(Ticket ticket, Callable<Link<?>> link) {
        // onLoadExecute returns the ticket id so that onLoadSuccess can put it in the reload
        // broadcast.
        new BackgroundLoader<>(context, new SimpleBackgroundTask<String>() {
            @Override
            public void onLoadStart() {
                super.onLoadStart();
                // Paired with progressListener.onLoadEnd() in onLoadEnd below.
                progressListener.onLoadStart();
            }

            @Override
            public String onLoadExecute() throws Exception {
                RestTemplate restTemplate = API_.getInstance_(context).getRestTemplate();
                // The link is posted with an empty body.
                link.call().httpPost(restTemplate, null);
                return ticket.getId();
            }

            @Override
            public void onLoadSuccess(String ticketId) {
                super.onLoadSuccess(ticketId);
                // Listeners reload tickets, and the id tells them which ticket changed.
                LocalBroadcastManager.getInstance(app).sendBroadcast(
                        new Intent(CloudMessaging.Action.RELOAD_TICKETS)
                                .putExtra(Ticket.EXTRA_TICKET_ID, ticketId));
            }

            @Override
            public void onLoadError(Context context, Exception exception) {
                super.onLoadError(context, exception);
                // A reload is still broadcast on failure, but without a ticket id, so receivers
                // cannot tell which ticket was involved.
                LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(CloudMessaging.Action.RELOAD_TICKETS));
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                progressListener.onLoadEnd();
            }
        }).start();
    }

    private void displayReBuyDialog(final Ticket ticket) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent; the dialog takes the view through setView.
        View rootView = inflater.inflate(R.layout.rebuy_dialog_layout, null);
        new AlertDialog.Builder(context)
                .setTitle(R.string.context_rebuy)
                .setPositiveButton(R.string.context_rebuy, (dialog, which) -> {
                    if (ticket != null) {
                        // Confirmation first runs UnifiedAuthenticator with the security type read
                        // from preferences. The ordering logic lives in the callback passed to it.
                        UnifiedAuthenticator.authenticate(context, Security.Type.fromString(new SecurityPreferences_(context).securityType().get()), () -> {
                            try {
                                PaymentChannel selectedPaymentChannel = PaymentChannel.getSelectedPaymentChannel(app);
                                // Card payments need a card id. No cards shows a toast and orders
                                // nothing, exactly one card is used without asking, and two or
                                // more open CreditCardDialogFragment, whose selection places the
                                // order. Other channel types order with a null card id.
                                if (PaymentChannelType.CREDITCARD.equals(selectedPaymentChannel.getType())) {
                                    List<PaymentMethodCreditCard> creditCards = app.getUser().getCreditCards();
                                    if (creditCards.size() == 0) {
                                        Toast.makeText(context, R.string.no_credit_cards_found, Toast.LENGTH_SHORT).show();
                                    } else if (creditCards.size() == 1) {
                                        onReBuyTicketRequest(app, ticket, creditCards.get(0).getId(), selectedPaymentChannel);
                                    } else {
                                        CreditCardDialogFragment.newInstance(creditCards).setOnCardSelectedListener(card -> {
                                            onReBuyTicketRequest(app, ticket, card.getId(), selectedPaymentChannel);
                                        }).show(context.getSupportFragmentManager(), "credit_card_dialog");
                                    }
                                } else {
                                    onReBuyTicketRequest(app, ticket, null, selectedPaymentChannel);
                                }
                            } catch (NoSuchLinkException | LinkNotResolvedException | NotLoggedInException
                                    | PaymentChannelNotFoundException e) {
                                // A failure to look up the payment channel, the user or a link is
                                // shown as a toast with the exception message instead of ordering.
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Runs after every branch, even while the card picker still awaits a
                            // choice, so the rebuy dialog closes before the card is picked.
                            dialog.dismiss();
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setView(rootView)
                .show();
    }

    /**
     * creditCardId is null for channels other than credit card.
     */
    protected void onReBuyTicketRequest(final MobillettApplication app, final Ticket ticket, String creditCardId, final PaymentChannel selectedPaymentChannel) {
        new BackgroundLoader<>(context, new SimpleBackgroundTask<TicketOrderResponse>() {
            @Override
            public void onLoadStart() {
                super.onLoadStart();
                progressListener.onLoadStart();
            }

            @Override
            public TicketOrderResponse onLoadExecute() throws Exception {
                RestTemplate restTemplate = API_.getInstance_(context).getRestTemplate();
                // The user's payment details are downloaded again before the channel id is read
                // from preferences.
                app.getUser().downloadPaymentDetails(restTemplate);

                // The order uses the channel id stored in preferences. Here selectedPaymentChannel
                // only decides whether a callback URL is added; later it decides the confirmation
                // path.
                String paymentId = app.getPrefs().getPaymentChannelId();
                ReBuyTicketOrderRequest request = new ReBuyTicketOrderRequest(paymentId, creditCardId);
                if (PaymentChannelType.EXTERNAL_APP.equals(selectedPaymentChannel.getType())) {
                    request.setExternalAppPaymentCallbackUrl(context.getString(R.string.external_payment_app_redirect_scheme) + "://");
                }

                // The rebuy link's response is cast to TicketOrderResponse; any other response
                // type throws ClassCastException inside the task.
                return (TicketOrderResponse) ticket.getReBuyLink().httpPost(restTemplate, request);
            }

            @Override
            public void onLoadSuccess(TicketOrderResponse order) {
                super.onLoadSuccess(order);
                // The order goes to PaymentHelper together with the channel and AutomatFragment's
                // request code. If confirmation fails, the error callback shows a toast, through
                // the application context, with the failure text and the exception message on two
                // lines.
                PaymentHelper.confirmOrderExternallyOrError(context, order, e -> {
                    if (context != null) {
                        Toast.makeText(app,
                                context.getString(R.string.order_confirmation_failed) + "\n" + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }, selectedPaymentChannel, AutomatFragment.REQUEST_EXTERNAL_PAYMENT);
            }

            @Override
            public void onLoadError(Context context, Exception exception) {
                // Adds nothing for rebuy errors; only the base task's handling runs.
                super.onLoadError(context, exception);
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                progressListener.onLoadEnd();
            }
        }).start();
    }

    @Override
    public void onActivateTicket(Ticket ticket) {
        postToTicketLink(ticket, ticket::getActivateLink);
    }

    /**
     * Start and end notifications around each move, activate and rebuy request.
     */
    public interface TicketMenuProgressListener {

        void onLoadStart();

        void onLoadEnd();
    }
}

/*
 * A ticket card in a list. bind passes a Ticket to the child views, sets the fine print and
 * overlays, and makes the progress bar open the control code screen. bindTimeDependentViews
 * redraws the time-dependent parts: progress bar, countdown, blur overlay, pending view and future
 * overlay. It runs at the end of bind and again each time an ACTION_REFRESH_TICKET local broadcast
 * arrives while the card is attached. A popup menu offers rebuy, send ticket and send receipt
 * through the TicketMenuListener. The widget fields must be assigned before bind is called.
 */
package no.syrorix.mobillett.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.ControlCodeActivity_;
import no.syrorix.mobillett.broadcast.SimpleBroadcastReceiver;
import no.syrorix.mobillett.fragments.TicketListFragment;
import no.syrorix.mobillett.listener.TicketMenuListener;
import no.syrorix.mobillett.model.Ticket;

public class TicketItemView
    extends RelativeLayout
    implements ViewWrapper.Binder<Ticket>
{

    protected TicketZoneView ticketZoneView;

    protected TicketPaymentDetailsView paymentDetailsView;

    protected ImageButton popupMenuButton;

    protected View popupMenuAnchor;

    protected CountDownView countDownView;

    protected TicketTypeView ticketTypeView;

    protected TicketElementsView ticketElements;

    protected TextView theFinePrint;

    protected ViewGroup whiteBlurOverlay;

    protected TicketProgressBarView progressBar;

    protected UnownedTicketOverlay unownedTicketOverlay;

    protected TicketPendingView pendingView;

    protected FutureTicketOverlay futureTicketOverlay;

    protected InactiveTicketOverlay inactiveTicketOverlay;

    /**
     * The last bound ticket, read by bindTimeDependentViews and the popup menu; null until the
     * first bind.
     */
    private Ticket ticket;

    private TicketMenuListener listener;

    private IntentFilter intentFilter = new IntentFilter(TicketListFragment.ACTION_REFRESH_TICKET);

    /**
     * A refresh broadcast only redraws the time-dependent parts for the current ticket.
     */
    private BroadcastReceiver receiver = new SimpleBroadcastReceiver(intent -> bindTimeDependentViews());

    public TicketItemView(Context context) {
        this(context, null, 0);
    }

    public TicketItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while the card is shown, so a card the list drops or a closed screen leaves
        // is no longer refreshed or kept.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters the receiver that onAttachedToWindow registered, so each attach and detach
        // pair stays balanced.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    /**
     * The overlays get the listener when bind runs, and the menu reads it when an item is clicked.
     * Set it before bind so the overlays receive it.
     */
    public void setListener(TicketMenuListener listener) {
        this.listener = listener;
    }


    @Override
    public void bind(Ticket ticket) {
        if (ticket == null) {
            throw new IllegalArgumentException("Ticket can not be null");
        }
        this.ticket = ticket;
        ticketZoneView.bind(ticket);
        ticketElements.bind(ticket);
        ticketTypeView.bind(ticket);
        paymentDetailsView.bind(ticket);

        // The disclaimer must not be null; an empty string means there is none and hides the fine
        // print.
        boolean hasDisclaimer = !ticket.getDisclaimer().equals("");
        theFinePrint.setVisibility(hasDisclaimer ? VISIBLE : GONE);
        if (hasDisclaimer) {
            // The shown text gets a "* " prefix, while screen readers get the disclaimer without
            // it.
            theFinePrint.setText("* " + ticket.getDisclaimer());
            theFinePrint.setContentDescription(ticket.getDisclaimer());
        }
        // These overlays keep the listener passed here; a later setListener reaches them only
        // through the next bind.
        inactiveTicketOverlay.bind(ticket, listener);
        unownedTicketOverlay.bind(ticket, listener);

        // The click listener captures the ticket from this bind and is replaced on every rebind.
        // Tickets owned by another device do not open the control code screen.
        progressBar.setOnClickListener(v -> {
            if (!ticket.isOwnedByOtherDevice()) {
                ControlCodeActivity_.intent(getContext())
                    .ticket(ticket)
                    .start();
            }
        });

        bindTimeDependentViews();
    }

    public void bindTimeDependentViews() {
        progressBar.bind(ticket);
        countDownView.bind(ticket);
        // The blur shows while the ticket has not started, the countdown is visible, the ticket is
        // pending or inactive, or it is owned by another device. countDownView.bind runs first
        // because its visibility is read here.
        whiteBlurOverlay.setVisibility(ticket.getSecondsLeftToStart() > 0
                || countDownView.getVisibility() == View.VISIBLE
                || Ticket.Status.PENDING.equals(ticket.getStatus())
                || !ticket.isActive(getContext())
                || Ticket.Status.OWNED_BY_OTHER_DEVICE.equals(ticket.getStatus())
                ? VISIBLE : GONE);
        pendingView.bind(ticket);
        futureTicketOverlay.bind(ticket);
    }

    protected void onTicketMenuClick() {
        // The rebuy and send ticket items appear only when the ticket allows them; send receipt is
        // always shown.
        final PopupMenu popupMenu = new PopupMenu(getContext(), popupMenuAnchor, Gravity.TOP | Gravity.RIGHT);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.ticket_popup_menu, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.popup_action_rebuy).setVisible(ticket.isReBuyable());
        popupMenu.getMenu().findItem(R.id.popup_action_send_ticket).setVisible(ticket.isSendable());
        // Each item still counts as handled when no listener is set, so the menu closes without
        // any action. Items act on the ticket the menu was opened for, also after a rebind.
        final Ticket menuTicket = ticket;
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.popup_action_rebuy:
                    if (listener != null) {
                        listener.onReBuyTicket(menuTicket);
                    }
                    return true;
                case R.id.popup_action_send_ticket:
                    if (listener != null) {
                        listener.onSendTicket(menuTicket);
                    }
                    return true;
                case R.id.popup_action_send_receipt:
                    if (listener != null) {
                        listener.onSendReceipt(menuTicket);
                    }
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.show();
    }
}

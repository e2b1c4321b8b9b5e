/*
 * An overlay on a ticket that shows only when another device owns the ticket, offering a move
 * while moves remain. isMoveless decides whether moves remain, and it drives the image, message,
 * button state and click handling. A click is passed to the listener stored by bind(Ticket,
 * TicketMenuListener).
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.listener.TicketMenuListener;
import no.syrorix.mobillett.model.Ticket;

public class UnownedTicketOverlay extends BasicTicketOverlay {

    protected TicketMenuListener unownedTicketInterface;

    public UnownedTicketOverlay(Context context) {
        super(context);
    }

    public UnownedTicketOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(Ticket ticket) {
        super.bind(ticket);
        // Only tickets owned by another device show the overlay; all others hide it without taking
        // layout space.
        setVisibility(ticket.isOwnedByOtherDevice() ? VISIBLE : GONE);
    }

    @Override
    public int getImageResource() {
        if (isMoveless()) {
            return R.drawable.move_ticket_fail;
        }
        return R.drawable.move_ticket_ill;
    }

    @Override
    public String getMessageText() {
        if(ticket == null) return "";
        if (isMoveless()) return getContext().getString(R.string.unowned_moveless_ticket_text, ticket.getNumberOfMovesDone());
        // The arguments are the maximum and the moves left. For example, a maximum of 3 with 1
        // done formats with 3 and 2.
        return getContext().getString(R.string.unowned_ticket_text, ticket.getMaxNumberOfMoves(), ticket.getMaxNumberOfMoves()-ticket.getNumberOfMovesDone());
    }

    @Override
    public int getButtonText() {
        return R.string.unowned_ticket_button_title;
    }

    @Override
    public void onButtonClick() {
        // A click does nothing when no listener is set or no moves remain, even if the button
        // happens to be enabled.
        if (unownedTicketInterface != null && !isMoveless()) {
            unownedTicketInterface.onMoveTicket(ticket);
        }
    }

    @Override
    public boolean isButtonEnabled() {
        return !isMoveless();
    }

    public void bind(Ticket ticket, TicketMenuListener listener) {
        // The listener is stored after bind returns, so during bind the field still holds whatever
        // listener was set earlier.
        bind(ticket);
        unownedTicketInterface = listener;
    }

    // A ticket with no moves left (or no ticket at all) can no longer be moved.
    private boolean isMoveless() {
        Ticket t = getTicket();
        // A maximum of 2 with 2 done counts as moveless, as does a null ticket. A maximum of 2
        // with 1 done does not.
        return t == null || (t.getMaxNumberOfMoves() <= t.getNumberOfMovesDone());
    }
}

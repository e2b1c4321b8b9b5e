/*
 * Shows the pending state of a ticket: bind makes the view visible only when the ticket's status
 * is PENDING and removes it from layout otherwise.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.model.Ticket;

public class TicketPendingView extends LinearLayout {

    protected TextView pendingMessage;

    public TicketPendingView(Context context) {
        this(context, null);
    }

    public TicketPendingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketPendingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Stacks children vertically and asks to fill the parent in both directions.
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void bind(Ticket ticket) {
        // Calling equals on the constant means a null status gives GONE rather than an exception.
        setVisibility(Ticket.Status.PENDING.equals(ticket.getStatus()) ? View.VISIBLE : View.GONE);
    }

}

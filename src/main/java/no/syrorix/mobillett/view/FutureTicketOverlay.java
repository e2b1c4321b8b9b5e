/*
 * Overlay for a ticket whose validity has not started yet, showing its title and a countdown and
 * hiding itself once the start time is reached.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.utility.FormatTools;

public class FutureTicketOverlay extends LinearLayout {

    protected TextView ticketNameView;
    protected TextView overlayTextView;

    public FutureTicketOverlay(Context context) {
        this(context, null);
    }

    public FutureTicketOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FutureTicketOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lays the children out vertically and asks to fill the parent it is placed in.
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Bind ticket.
     *
     * @param ticket the ticket.
     */
    public void bind(final Ticket ticket) {
        // Visible only while the seconds left are above zero, e.g. 90 shows it and 0 or less hides
        // it; the texts are updated either way.
        setVisibility(ticket.getSecondsLeftToStart() > 0 ? VISIBLE : GONE);
        ticketNameView.setText(ticket.getTitle());
        overlayTextView.setText(FormatTools.getCountdownString(getContext(), ticket.getSecondsLeftToStart()));
    }
}

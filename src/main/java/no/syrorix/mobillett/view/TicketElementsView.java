/*
 * Shows a ticket price breakdown: one TicketElementView row per line in elementsWrapper, followed
 * by a sum row. The rows come either from a bought Ticket, whose lines and total are read as
 * given, or from a list of ticket type selections, where line prices and the total are calculated.
 * The view starts invisible and is shown by either bind. Each bind clears the old rows first. The
 * fields are assigned by TicketElementsView_ after inflation.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.TicketElement;
import no.syrorix.mobillett.model.TicketTypeSelection;
import no.syrorix.mobillett.utility.FormatTools;

public class TicketElementsView
    extends LinearLayout
{

    protected ViewGroup elementsWrapper;

    protected TicketElementView sumElement;

    protected View sumUnderline;

    public TicketElementsView(Context context) {
        this(context, null);
    }

    public TicketElementsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketElementsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stays hidden until a bind fills it, so an empty breakdown is not shown.
        setVisibility(View.INVISIBLE);
        setOrientation(VERTICAL);
        setLayoutParams(
            new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                             ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public TicketElementsView bind(Ticket ticket) {
        setVisibility(View.VISIBLE);
        // Clearing first makes a rebind replace the rows instead of adding to them.
        elementsWrapper.removeAllViews();
        for (TicketElement ticketElement : ticket.getElements()) {
            String title = "";
            // For example, quantity 2 and the name "Adult" give the title "2 Adult"; with the
            // quantity hidden it is just "Adult".
            if (ticketElement.isQuantityVisible()) {
                title += ticketElement.getQuantity() + " ";
            }
            String elementName = ticketElement.getName();
            if (elementName == null) {
                elementName = getResources().getString(R.string.ticket_type_unknown);
            }

            title += elementName;
            TicketElementView elementView = TicketElementView_.build(getContext())
                .bind(title, monetary(ticketElement.getAmount()));
            elementsWrapper.addView(elementView);
        }
        // The sum shows the ticket's own amount, not a sum worked out from the element rows.
        sumElement.bind(getContext().getString(R.string.sum), monetary(ticket.getAmount()));
        return this;
    }

    public TicketElementsView bind(List<TicketTypeSelection> ticketTypeSelections) {
        setVisibility(View.VISIBLE);
        elementsWrapper.removeAllViews();
        double totalAmount = 0;
        for (TicketTypeSelection ticketTypeSelection : ticketTypeSelections) {
            String title = ticketTypeSelection.getAmount() + " " + ticketTypeSelection.getTicketType().getCompleteName();
            // The line price is the count times the price after discount; for example, 3 × 40.0
            // gives 120.0.
            double price = ticketTypeSelection.getAmount()
                    * ticketTypeSelection.getTicketType().getPriceAfterDiscount();
            // A row appears only for a positive count, but the price is added to the total either
            // way; a count of 0 adds 0.
            if (ticketTypeSelection.getAmount() > 0) {
                TicketElementView elementView = TicketElementView_.build(getContext()).bind(title, monetary(price));
                elementsWrapper.addView(elementView);
            }
            totalAmount += price;
        }
        sumElement.bind(getContext().getString(R.string.sum), monetary(totalAmount));
        return this;
    }

    private String monetary(double amount) {
        // Adds a "kr " prefix to the value formatted by FormatTools.monetary.
        return "kr " + FormatTools.monetary(amount);
    }
}

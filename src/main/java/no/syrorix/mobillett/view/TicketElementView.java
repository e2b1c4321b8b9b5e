/*
 * One row of a ticket price breakdown, laid out horizontally with a title text and an amount text.
 * Its top and bottom padding come from ticket_element_padding. TicketElementView_ assigns the two
 * text fields after inflation, so bind must run after that.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;

public class TicketElementView
    extends LinearLayout
{

    protected TextView titleView;

    protected TextView amountView;

    public TicketElementView(Context context) {
        this(context, null);
    }

    public TicketElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        int paddingSize = getResources().getDimensionPixelSize(R.dimen.ticket_element_padding);
        setPadding(0, paddingSize, 0, paddingSize);
    }

    /**
     * Returns this so it can be chained straight after TicketElementView_.build.
     */
    public TicketElementView bind(String title, String amount) {
        // Null text is shown as empty, also in the content description.
        titleView.setText(title != null ? title : "");
        amountView.setText(amount != null ? amount : "");
        // Screen readers hear the amount placed into the x_kroner string rather than the shown
        // text.
        amountView.setContentDescription(getContext().getString(R.string.x_kroner, amount != null ? amount : ""));
        return this;
    }
}

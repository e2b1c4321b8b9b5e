/*
 * Shows when a ticket expires and the ticket's title in a vertical layout. `bind` formats the
 * valid-to date with a short date-and-time pattern and puts it into the `ticket_expires_period`
 * string. It sets the title, adding an asterisk when the ticket has a disclaimer. The view fields
 * are assigned by `TicketZoneView_` after inflation.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Locale;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.utility.Time;

public class TicketZoneView extends LinearLayout {

    /**
     * One formatter is shared by all instances. The default locale is read once, when the class
     * loads.
     */
    private static final DateFormat DATETIME_FORMAT = DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
    static {
        // Expiry times are shown in `Time.getLocalTimeZone()` rather than the device default.
        DATETIME_FORMAT.setTimeZone(Time.getLocalTimeZone());
    }

    public TicketZoneView(Context context) {
        this(context, null);
    }

    public TicketZoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketZoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // Fills the parent in both directions unless a parent later replaces these params.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected TextView expiry;

    protected TextView zoneTextView;

    public void bind(Ticket ticket) {
        expiry.setText(String.format(getResources().getString(R.string.ticket_expires_period),
                DATETIME_FORMAT.format(ticket.getValidToDate())));
        final String title = ticket.getTitle();
        zoneTextView.setContentDescription(title);
        final String titleText;
        // Example: a title "Zone 1" with a non-empty disclaimer shows "Zone 1*", while screen
        // readers still get "Zone 1". A null disclaimer throws here.
        if(!ticket.getDisclaimer().isEmpty()) {
            titleText = title+"*";
        }else{
            titleText = title;
        }
        zoneTextView.setText(titleText);
    }
}

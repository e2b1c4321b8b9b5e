/*
 * Shows a ticket's payment details: VAT and its base, payment channel, purchase date and time,
 * operator org number and operator logo. The constructor sets vertical orientation and hides the
 * block from accessibility services. bind fills the child text and image fields, which must
 * already be set before it is called.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Locale;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.utility.Time;

public class TicketPaymentDetailsView extends LinearLayout {
    /**
     * Short date and time formats in the default locale, shared by all instances; the static block
     * sets both to the zone Time.getLocalTimeZone returns, so purchase times render in that zone.
     */
    private static final DateFormat DATE_FORMAT = DateFormat
            .getDateInstance(DateFormat.SHORT, Locale.getDefault());
    private static final DateFormat TIME_FORMAT;
    static {
        DATE_FORMAT.setTimeZone(Time.getLocalTimeZone());
        TIME_FORMAT = DateFormat
                .getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        TIME_FORMAT.setTimeZone(Time.getLocalTimeZone());
    }

    protected TextView tax;

    protected TextView taxBase;

    protected TextView paidWith;

    protected TextView paymentDate;

    protected ImageView logo;

    protected TextView orgNr;

    public TicketPaymentDetailsView(Context context) {
        this(context, null);
    }

    public TicketPaymentDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketPaymentDetailsView(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
        // Clearing the description and, from KitKat on, NO_HIDE_DESCENDANTS keeps screen readers
        // from announcing this block or its children. Before KitKat only the view itself can be
        // marked as not important.
        setContentDescription(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Each call overwrites every field, so the same view can be rebound to another ticket.
     * Monetary amounts go through FormatTools.monetary, and the VAT string takes the formatted
     * percentage and amount as its two arguments.
     */
    public void bind(Ticket ticket) {
        tax.setText(getContext()
                .getString(R.string.print_vat, ticket.getVatPercentageFormatted(), FormatTools.monetary(ticket.getVatAmount())));
        taxBase.setText(getContext()
                .getString(R.string.print_vat_base, FormatTools.monetary(ticket.getVatBase())));

        paidWith.setText(ticket.getPaymentChannelName(getContext()));

        // The purchased-at resource is a format string with two slots, filled with the date and
        // the time of the same purchase instant.
        paymentDate.setText(String.format(
                getContext().getString(R.string.purchased_at_date_x_and_time_y),
                DATE_FORMAT.format(ticket.getPurchasedTime()),
                TIME_FORMAT.format(ticket.getPurchasedTime())));

        orgNr.setText(ticket.getCompanyOrgNr());

        // A ticket without an operator logo link cancels a load still running and clears the
        // image, so a recycled view does not show a previous operator's logo.
        try {
            Picasso.get().load(ticket.getOperatorLogoLink().getUrl()).into(logo);
        } catch (NoSuchLinkException e) {
            Picasso.get().cancelRequest(logo);
            logo.setImageDrawable(null);
        }
    }
}

/*
 * A list row that shows one ticket type with its icon, name, discounted price and a chosen amount,
 * plus a button for removing one. `bind` copies a `TicketTypeSelection` into the child views. The
 * amount decides how the remove button looks and behaves. A count above zero makes it enabled,
 * white and visible to accessibility services; zero disables it, dims it and hides it from them.
 * Presses on the remove button reach `onRemoveButtonClick`, which forwards them to an optional
 * `TicketTypeRemoveClickListener`. The view fields start out null and are filled in by
 * `TicketTypeMultiChoiceItemView_` once its layout is inflated, so `bind` must come after that.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeSelection;
import no.syrorix.mobillett.utility.FormatTools;

public class TicketTypeMultiChoiceItemView extends RelativeLayout implements ViewWrapper.Binder<TicketTypeSelection> {

    public TicketTypeMultiChoiceItemView(Context context) {
        this(context, null, 0);
    }

    public TicketTypeMultiChoiceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketTypeMultiChoiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The subclass assigns these view references in `onViewChanged`. Calling `bind` before then
     * throws a `NullPointerException` on the first field it touches.
     */
    protected ImageView imageView;

    protected TextView ticketTypeView;

    protected TextView priceView;

    protected TextView amountView;

    protected ImageButton removeButton;

    @Override
    public void bind(TicketTypeSelection ticketTypeSelection) {
        TicketType ticketType = ticketTypeSelection.getTicketType();
        // Any exception is swallowed, including a missing icon link or a failure in
        // `Picasso.get()`. In that case the image view keeps whatever drawable it already had.
        try {
            final Picasso picasso = Picasso.get();
            picasso.load(ticketType.getIconLink().getUrl()).into(imageView);
        } catch (Exception e) {
            // No image
        }
        ticketTypeView.setText(ticketType.getName());
        // The visible text is the formatted amount with a "kr " prefix. Screen readers get the
        // `at_x_kroner` resource filled with the same formatted amount.
        priceView.setText("kr "+ FormatTools.monetary(ticketType.getPriceAfterDiscount()));
        priceView.setContentDescription(getContext().getString(R.string.at_x_kroner,FormatTools.monetary(ticketType.getPriceAfterDiscount())));
        amountView.setText(String.valueOf(ticketTypeSelection.getAmount()));
        // Amount 2 shows white text and an active remove button. Amount 0 shows the low-count
        // colour, and the remove button is disabled, tinted the same colour and skipped by
        // accessibility.
        amountView.setTextColor((ticketTypeSelection.getAmount() > 0)
                ? ContextCompat.getColor(getContext(), R.color.white)
                : ContextCompat.getColor(getContext(), R.color.ticket_type_count_low));
        removeButton.setEnabled(ticketTypeSelection.getAmount() > 0);
        removeButton.setColorFilter((ticketTypeSelection.getAmount() > 0)
                ? ContextCompat.getColor(getContext(), R.color.white)
                : ContextCompat.getColor(getContext(), R.color.ticket_type_count_low));
        removeButton.setImportantForAccessibility(ticketTypeSelection.getAmount() <= 0
                ? IMPORTANT_FOR_ACCESSIBILITY_NO
                : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        // Focus is requested on every bind, so the row takes focus each time it is rebound.
        requestFocus();
    }

    /**
     * Stays null until `setOnRemoveClickListener` is called. Remove presses are ignored while it
     * is null.
     */
    private TicketTypeRemoveClickListener listener;

    /**
     * Wired to the remove button's click listener by the subclass's `onViewChanged`.
     */
    protected void onRemoveButtonClick() {
        if (null != listener) {
            listener.onRemoveClick();
        }
    }

    public interface TicketTypeRemoveClickListener {
        void onRemoveClick();
    }

    public void setOnRemoveClickListener(TicketTypeRemoveClickListener listener) {
        this.listener = listener;
    }
}

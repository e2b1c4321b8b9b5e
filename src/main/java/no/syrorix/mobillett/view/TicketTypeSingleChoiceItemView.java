/*
 * A radio-style list row for picking exactly one ticket type. `bind` sets the name and price,
 * shows the disclaimer only when it has text and shows the availability window only when the
 * ticket cannot be used now. It then enables or disables the row according to that availability.
 * The `setEnabled` override cascades the state to the wrapper and the radio button, and swaps the
 * radio for a blocking image when the row is disabled. `Checkable` is implemented on top of the
 * radio button, so a list in choice mode can check and read the row. The view fields are assigned
 * by `TicketTypeSingleChoiceItemView_` after inflation.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeSelection;
import no.syrorix.mobillett.utility.FormatTools;

public class TicketTypeSingleChoiceItemView extends RelativeLayout implements ViewWrapper.Binder<TicketTypeSelection>, Checkable {

    public TicketTypeSingleChoiceItemView(Context context) {
        this(context, null, 0);
    }

    public TicketTypeSingleChoiceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketTypeSingleChoiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Filled in by the subclass's `onViewChanged`. `bind`, `setEnabled` and the `Checkable`
     * methods all need them to be non-null.
     */
    protected ViewGroup wrapper;

    protected RadioButton selectTicketButton;

    protected TextView ticketTypeName;

    protected TextView ticketTypePrice;

    protected TextView disclaimerView;

    protected TextView availabilityView;

    protected ImageView blockSelection;

    @Override public void bind(TicketTypeSelection item) {
        final TicketType ticketType = item.getTicketType();
        ticketTypeName.setText(ticketType.getName());
        ticketTypePrice.setText("kr "+FormatTools.monetary(ticketType.getPriceAfterDiscount()));
        // The visible text uses a "kr " prefix. Screen readers get the `x_kroner` resource filled
        // with the same formatted amount.
        ticketTypePrice.setContentDescription(getContext().getString(R.string.x_kroner,FormatTools.monetary(ticketType.getPriceAfterDiscount())));


        disclaimerView.setText(ticketType.getDisclaimer());
        // `TextUtils.isEmpty` treats both null and "" as empty, so either one removes the
        // disclaimer from the layout.
        disclaimerView.setVisibility(TextUtils.isEmpty(ticketType.getDisclaimer()) ? GONE : VISIBLE);
        availabilityView.setVisibility(ticketType.isAvailableAtCurrentTime() ? GONE : VISIBLE);
        // The text is set even when the view is `GONE`, so it is already correct if visibility
        // changes later.
        availabilityView.setText(getContext().getString(R.string.availability_from_to, ticketType.getAvailabilityString()));
        // For an unavailable ticket this shows the availability text, hides the radio and shows
        // `blockSelection`. For an available one the reverse applies.
        setEnabled(ticketType.isAvailableAtCurrentTime());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The framework state is updated first so this view itself reports the new enabled value.
        // The children are then updated to match.
        super.setEnabled(enabled);
        wrapper.setEnabled(enabled);
        selectTicketButton.setEnabled(enabled);
        // `INVISIBLE` keeps the radio button's space in the layout, so the row does not shift when
        // it is disabled.
        selectTicketButton.setVisibility(enabled ? VISIBLE : INVISIBLE);
        blockSelection.setVisibility(enabled ? GONE : VISIBLE);
    }

    /* Checkable implementation, delegating to selectTicketButton */

    @Override
    public void setChecked(boolean checked) {
        selectTicketButton.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return selectTicketButton.isChecked();
    }

    @Override
    public void toggle() {
        // Reads the radio button's current state and sets the opposite through `setChecked`.
        setChecked(!isChecked());
    }
}

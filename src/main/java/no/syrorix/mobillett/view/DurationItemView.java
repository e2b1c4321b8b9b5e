/*
 * One selectable option in a duration list. bind shows the duration quantity and its label, and
 * sets the item's selected flag on the row, its background and both texts. It also builds a
 * content description ending in a selected or not-selected string. The view fields are filled by
 * DurationItemView_ after inflation, so bind must come after it.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.DurationAdapter;

public class DurationItemView extends FrameLayout implements ViewWrapper.Binder<DurationAdapter.TicketTypeDurationSelection> {

    protected TextView durationView;

    protected TextView durationLabelView;

    protected ViewGroup backgroundView;

    public DurationItemView(Context context) {
        this(context, null, 0);
    }

    public DurationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DurationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(DurationAdapter.TicketTypeDurationSelection item) {
        // The quantity is shown as a bare number, and its unit comes from the label on the next
        // line.
        durationView.setText(String.valueOf(item.duration.getDurationQuantity()));
        durationLabelView.setText(item.duration.getDurationLabel(getContext()));
        // The selected state goes to the row and each child named here, so their drawables or
        // colours can show the state.
        super.setSelected(item.isSelected);
        backgroundView.setSelected(item.isSelected);
        durationView.setSelected(item.isSelected);
        durationLabelView.setSelected(item.isSelected);
        // Screen readers get the item's accessibility text followed by its selection state.
        this.setContentDescription(item.getAccessibilityString(getContext()) + ", " + getContext().getString(item.isSelected ? R.string.selected : R.string.not_selected));
    }
}

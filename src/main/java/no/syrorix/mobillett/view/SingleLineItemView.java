/*
 * Row view that shows one line of text, the item's toString(), in its tv_item_name TextView; as a
 * ViewWrapper.Binder it accepts items of any type T.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_single_line_item)
public class SingleLineItemView<T> extends RelativeLayout implements ViewWrapper.Binder<T> {

    @ViewById(R.id.tv_item_name)
    protected TextView itemNameView;

    public SingleLineItemView(final Context context) {
        super(context);
    }

    public SingleLineItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleLineItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(final T item) {
        // itemNameView is assigned only by the inflating subclass, and a null item fails at
        // toString(), so bind needs both a bound view and a non-null item.
        itemNameView.setText(item.toString());
    }
}

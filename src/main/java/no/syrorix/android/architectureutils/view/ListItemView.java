/*
 * Shows a Listable as an icon, title and subtitle, asking the item for each value with this view's
 * context. The three view fields are not set here, so they must be assigned, as ListItemView_ does
 * in onViewChanged, before bind is called.
 */
package no.syrorix.android.architectureutils.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.android.architectureutils.model.Listable;

/**
 * Implementation of ListItemView, used for appropriate {@link no.syrorix.android.architectureutils.adapter.ViewWrapper}.
 */
public class ListItemView extends RelativeLayout implements ViewWrapper.Binder<Listable> {

    /**
     * Null until a subclass assigns it from the inflated layout.
     */
    protected ImageView iconView;

    protected TextView titleView;

    protected TextView subTitleView;

    public ListItemView(Context context) {
        super(context);

    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(Listable listable) {
        iconView.setImageResource(listable.getIconResourceId(getContext()));
        // A resource id of 0 means the item has no icon, so the icon view is collapsed instead of
        // being left blank.
        iconView.setVisibility(listable.getIconResourceId(getContext()) == 0 ? View.GONE : View.VISIBLE);
        titleView.setText(listable.getTitle(getContext()));
        subTitleView.setText(listable.getSubTitle(getContext()));
        // A null or empty subtitle collapses its view, so no empty line takes up space.
        subTitleView.setVisibility(!TextUtils.isEmpty(listable.getSubTitle(getContext())) ?
                View.VISIBLE : View.GONE);
    }
}

/*
 * Generic subclass of SingleLineItemView that inflates view_single_line_item into itself and
 * assigns its single text field. Each constructor registers the view with its own
 * OnViewChangedNotifier, and the first onFinishInflate, called by the framework or by a build
 * method, inflates the layout and fires onViewChanged. bind can be called only after that step,
 * because until then itemNameView is null.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingleLineItemView_<T>
    extends SingleLineItemView<T>
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so a later call neither inflates the layout again nor adds
     * duplicate children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SingleLineItemView_(Context context) {
        super(context);
        init_();
    }

    public SingleLineItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SingleLineItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * T is taken from the caller's target type and only affects what bind accepts; build calls
     * onFinishInflate itself because no inflater will.
     */
    public static <T> SingleLineItemView<T> build(Context context) {
        SingleLineItemView_<T> instance = new SingleLineItemView_<T>(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_single_line_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration happens while this view's notifier is current, and the previous notifier is
        // then restored for any enclosing object.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * This method's own T hides the class's T here; it is the type the caller casts the found view
     * to.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static <T> SingleLineItemView<T> build(Context context, AttributeSet attrs) {
        SingleLineItemView_<T> instance = new SingleLineItemView_<T>(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static <T> SingleLineItemView<T> build(Context context, AttributeSet attrs, int defStyleAttr) {
        SingleLineItemView_<T> instance = new SingleLineItemView_<T>(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the text field is assigned and no init hook runs, so the view is ready as soon as
        // the layout is inflated.
        itemNameView = (TextView) hasViews.internalFindViewById(R.id.tv_item_name);
    }

}

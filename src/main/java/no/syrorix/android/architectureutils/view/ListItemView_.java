/*
 * Inflates the list_item_view layout into a ListItemView and fills its icon, title and subtitle
 * fields, so bind can be used. Each constructor registers this object as a listener on its own
 * OnViewChangedNotifier. onFinishInflate is called by the framework after XML inflation, or
 * directly by the build factories. It adds the layout's children once and notifies the listener,
 * and onViewChanged then looks up the child views by id.
 */
package no.syrorix.android.architectureutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.android.architectureutils.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListItemView_ extends ListItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so later calls do not add the layout's children again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ListItemView_(Context context) {
        super(context);
        init_();
    }

    public ListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ListItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Views made in code are not inflated from XML and never receive onFinishInflate, so build
     * calls it to create the children and set the fields.
     */
    public static ListItemView build(Context context) {
        ListItemView_ instance = new ListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration goes to whichever notifier is current. This one is swapped in,
        // the listener is registered, and then the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's expected type must match the view with that id.
        return ((T) findViewById(id));
    }

    public static ListItemView build(Context context, AttributeSet attrs) {
        ListItemView_ instance = new ListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ListItemView build(Context context, AttributeSet attrs, int defStyle) {
        ListItemView_ instance = new ListItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iconView = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.title));
        subTitleView = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
    }
}

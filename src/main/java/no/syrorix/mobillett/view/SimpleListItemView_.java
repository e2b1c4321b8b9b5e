/*
 * Subclass of SimpleListItemView that inflates list_item_view into itself, assigns the icon, title
 * and subtitle view fields held by ListItemView, and then calls init() to bind the attribute
 * values. Every constructor registers the view with its own OnViewChangedNotifier, and the first
 * onFinishInflate inflates the layout and fires onViewChanged. The superclass constructor reads
 * the XML attributes before init_ runs, so title, subtitle and icon are already set when init()
 * binds them.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SimpleListItemView_
    extends SimpleListItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second inflation when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SimpleListItemView_(Context context) {
        super(context);
        init_();
    }

    public SimpleListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SimpleListItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * No attributes are given here, so the bound Listable yields a null title, a null subtitle and
     * icon 0.
     */
    public static SimpleListItemView build(Context context) {
        SimpleListItemView_ instance = new SimpleListItemView_(context);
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
        // The previous notifier is restored right after registering, so only this view's notifier
        // holds the listener.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static SimpleListItemView build(Context context, AttributeSet attrs) {
        SimpleListItemView_ instance = new SimpleListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SimpleListItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SimpleListItemView_ instance = new SimpleListItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iconView = (ImageView) hasViews.internalFindViewById(R.id.icon);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        subTitleView = (TextView) hasViews.internalFindViewById(R.id.subtitle);
        // init() comes after the three lookups so the views are assigned before bind is called.
        init();
    }

}

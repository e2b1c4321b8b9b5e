/*
 * Subclass of DurationItemView that inflates R.layout.duration_item_view into itself and looks up
 * the background and the two TextViews. The constructors call init_, which registers this instance
 * on its own notifier while that notifier is briefly current, then restores the previous one.
 * onFinishInflate inflates once, guarded by alreadyInflated_, and then fires the notifier, so
 * onViewChanged assigns the fields used by bind. The static build factories call onFinishInflate
 * for views made in code, where no layout inflater would.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DurationItemView_ extends DurationItemView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DurationItemView_(Context context) {
        super(context);
        init_();
    }

    public DurationItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DurationItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static DurationItemView build(Context context) {
        DurationItemView_ instance = new DurationItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against adding the layout twice when onFinishInflate is called both by a build
        // factory and again later.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.duration_item_view, this);
            // Only after this call are backgroundView, durationView and durationLabelView
            // non-null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T)findViewById(id);
    }

    public static DurationItemView build(Context context, AttributeSet attrs) {
        DurationItemView_ instance = new DurationItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DurationItemView build(Context context, AttributeSet attrs, int defStyle) {
        DurationItemView_ instance = new DurationItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The background is cast to ViewGroup, so the view with this id in the layout must be a
        // container.
        backgroundView = (ViewGroup) hasViews.internalFindViewById(R.id.duration_background);
        durationView = (TextView) hasViews.internalFindViewById(R.id.duration_value);
        durationLabelView = (TextView) hasViews.internalFindViewById(R.id.duration_label);
    }

}

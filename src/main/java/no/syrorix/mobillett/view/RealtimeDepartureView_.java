/*
 * Subclass of RealtimeDepartureView that inflates realtime_departure_view into itself and fills
 * its line number, destination and two departure time TextView fields from that layout. Each
 * constructor registers the view with its own OnViewChangedNotifier. The first onFinishInflate,
 * called by the framework after XML inflation or by a build method, inflates the layout, and that
 * notifier then calls onViewChanged to look the children up by id. The fields stay null until that
 * first onFinishInflate has run.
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

public final class RealtimeDepartureView_
    extends RealtimeDepartureView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is inflated and the fields assigned only
     * once, even if both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RealtimeDepartureView_(Context context) {
        super(context);
        init_();
    }

    public RealtimeDepartureView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RealtimeDepartureView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Used when the view is created in code, where no inflater calls onFinishInflate, so build
     * calls it before returning to inflate the layout and assign the fields.
     */
    public static RealtimeDepartureView build(Context context) {
        RealtimeDepartureView_ instance = new RealtimeDepartureView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.realtime_departure_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is made current only for the registration and the previous one is restored,
        // so this listener ends up on this view's own notifier and not on one an enclosing object
        // had made current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static RealtimeDepartureView build(Context context, AttributeSet attrs) {
        RealtimeDepartureView_ instance = new RealtimeDepartureView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RealtimeDepartureView build(Context context, AttributeSet attrs, int defStyleAttr) {
        RealtimeDepartureView_ instance = new RealtimeDepartureView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null here, because nothing is checked before the cast.
        lineNumberView = (TextView) hasViews.internalFindViewById(R.id.line_number);
        destinationDisplayView = (TextView) hasViews.internalFindViewById(R.id.destination_display);
        estimatedDepartureTimeView = (TextView) hasViews.internalFindViewById(R.id.estimated_departure_time);
        originalDepartureTimeView = (TextView) hasViews.internalFindViewById(R.id.original_departure_time);
    }

}

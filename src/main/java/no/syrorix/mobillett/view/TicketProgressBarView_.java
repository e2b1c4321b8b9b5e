/*
 * Inflates the ticket_progress_bar_view layout into the progress bar view, assigns its six child
 * fields and then runs the parent's init. A constructor registers the view on its own notifier.
 * The first onFinishInflate, from XML inflation or a build method, inflates and notifies, which
 * runs onViewChanged.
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

public final class TicketProgressBarView_ extends TicketProgressBarView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the layout is added only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TicketProgressBarView_(Context context) {
        super(context);
        init_();
    }

    public TicketProgressBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TicketProgressBarView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * The framework calls onFinishInflate only for XML-inflated views, so build calls it to have
     * the layout and fields ready on return; the other build variants differ only in constructor
     * arguments.
     */
    public static TicketProgressBarView build(Context context) {
        TicketProgressBarView_ instance_ = new TicketProgressBarView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ticket_progress_bar_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after binding, so the parent's onFinishInflate sees the child fields set.
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view on its own notifier by briefly making that notifier current, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier_ =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static TicketProgressBarView build(Context context, AttributeSet attrs) {
        TicketProgressBarView_ instance_ = new TicketProgressBarView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static TicketProgressBarView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TicketProgressBarView_ instance_ = new TicketProgressBarView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids the layout lacks; the parent's label and progress updates
        // use all six of these fields.
        expiredView = (TextView) hasViews.internalFindViewById(R.id.expired_label);
        candyBarWrapper = (ViewGroup) hasViews.internalFindViewById(R.id.candy_bar_wrapper);
        candyBarView = (CandyBarView) hasViews.internalFindViewById(R.id.candy_bar);
        remainingTimeView = (TextView) hasViews.internalFindViewById(R.id.remaining_time);
        titleWrapper = (ViewGroup) hasViews.internalFindViewById(R.id.remaining_title_wrapper);
        remainder_unit = (TextView) hasViews.internalFindViewById(R.id.remainder_unit);
        // Comes after every lookup because init uses candyBarView, which would still be null
        // before the assignment above.
        init();
    }
}

/*
 * Inflates the ticket_pending_view layout into the pending view and binds its message field.
 * Construction registers the view on its own notifier. The first onFinishInflate, from the
 * framework after XML inflation or from a build method, inflates and notifies, which calls
 * onViewChanged.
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

public final class TicketPendingView_ extends TicketPendingView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps onFinishInflate from inflating the layout more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TicketPendingView_(Context context) {
        super(context);
        init_();
    }

    public TicketPendingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TicketPendingView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Views created in code get no framework onFinishInflate, so build calls it to inflate and
     * bind before returning; the other two build variants only pass more constructor arguments.
     */
    public static TicketPendingView build(Context context) {
        TicketPendingView_ instance_ = new TicketPendingView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ticket_pending_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs after binding, so it can rely on the child field.
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is saved and restored around registration, so this view's listener
        // goes only onto its own notifier.
        OnViewChangedNotifier previousNotifier_ =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static TicketPendingView build(Context context, AttributeSet attrs) {
        TicketPendingView_ instance_ = new TicketPendingView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static TicketPendingView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TicketPendingView_ instance_ = new TicketPendingView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Stays null if the layout has no pending_message id.
        pendingMessage = (TextView) hasViews.internalFindViewById(R.id.pending_message);
    }
}

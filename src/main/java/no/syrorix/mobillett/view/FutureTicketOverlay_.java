/*
 * Builds the future-ticket overlay. The constructors register it with its own
 * OnViewChangedNotifier, and the first onFinishInflate inflates future_ticket_overlay and fires
 * that notifier, so onViewChanged fills the name and countdown text fields. The build factories
 * call onFinishInflate themselves, so bind can be used as soon as build returns; a view inflated
 * from XML gets the call from the framework instead.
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

public final class FutureTicketOverlay_
    extends FutureTicketOverlay
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being added twice when onFinishInflate runs both from build and from
     * the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FutureTicketOverlay_(Context context) {
        super(context);
        init_();
    }

    public FutureTicketOverlay_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FutureTicketOverlay_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static FutureTicketOverlay build(Context context) {
        FutureTicketOverlay_ instance = new FutureTicketOverlay_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.future_ticket_overlay, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps the static notifier only long enough to register this view, then restores it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Looks views up within this overlay's own hierarchy, cast to whatever type the caller assigns
     * the result to.
     */
    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static FutureTicketOverlay build(Context context, AttributeSet attrs) {
        FutureTicketOverlay_ instance = new FutureTicketOverlay_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FutureTicketOverlay build(Context context, AttributeSet attrs, int defStyleAttr) {
        FutureTicketOverlay_ instance = new FutureTicketOverlay_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ticketNameView = ((TextView) hasViews.internalFindViewById(R.id.ticket_name));
        // No further setup runs here, and both fields stay null until this point, so bind must not
        // be called before inflation.
        overlayTextView = ((TextView) hasViews.internalFindViewById(R.id.overlay_text));
    }

}

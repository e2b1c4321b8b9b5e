/*
 * A TicketElementView that fills itself from the ticket_element_view layout once and then binds
 * its title and amount texts. Each constructor registers the view as the listener on its own
 * OnViewChangedNotifier. The first onFinishInflate inflates the layout and fires that notifier,
 * and onViewChanged then looks up the children through internalFindViewById. The build methods
 * call onFinishInflate directly, so a row made in code is ready for bind as soon as build returns.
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

public final class TicketElementView_
    extends TicketElementView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and the fields are bound only once, however many times
     * onFinishInflate runs.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TicketElementView_(Context context) {
        super(context);
        init_();
    }

    public TicketElementView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TicketElementView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static TicketElementView build(Context context) {
        TicketElementView_ instance = new TicketElementView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ticket_element_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored after registration, so only this view's notifier is
        // left holding the listener.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static TicketElementView build(Context context, AttributeSet attrs) {
        TicketElementView_ instance = new TicketElementView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TicketElementView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TicketElementView_ instance = new TicketElementView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id the layout lacks leaves its field null, and bind would then fail when it uses that
        // field.
        titleView = ((TextView) hasViews.internalFindViewById(R.id.ticket_element_title));
        amountView = ((TextView) hasViews.internalFindViewById(R.id.ticket_element_amount));
    }

}

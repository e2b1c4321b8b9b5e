/*
 * A TicketElementsView that fills itself from the ticket_elements_view layout once and then binds
 * the rows container, the sum row and the sum underline. Each constructor registers the view with
 * its own OnViewChangedNotifier. The first onFinishInflate inflates the layout and fires that
 * notifier, which calls onViewChanged for the lookups. The build methods call onFinishInflate
 * directly, so a view built in code can be bound right away.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketElementsView_
    extends TicketElementsView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when build and the framework both call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TicketElementsView_(Context context) {
        super(context);
        init_();
    }

    public TicketElementsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TicketElementsView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static TicketElementsView build(Context context) {
        TicketElementsView_ instance = new TicketElementsView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ticket_elements_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener is registered on this view's notifier and the earlier notifier is then
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static TicketElementsView build(Context context, AttributeSet attrs) {
        TicketElementsView_ instance = new TicketElementsView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TicketElementsView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TicketElementsView_ instance = new TicketElementsView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        elementsWrapper = ((ViewGroup) hasViews.internalFindViewById(R.id.ticket_elements_wrapper));
        // The ticket_sum child has to be a TicketElementView, since bind calls its bind method.
        sumElement = ((TicketElementView) hasViews.internalFindViewById(R.id.ticket_sum));
        sumUnderline = hasViews.internalFindViewById(R.id.ticket_sum_underline);
    }

}

/*
 * Builds the ticket item view from the ticket_item_view layout and fills the parent's child-view
 * fields. Each constructor runs the parent constructor, then init_ registers this object as the
 * listener of its own notifier. onFinishInflate is reached either from XML inflation or from a
 * build method; it inflates the layout once and tells the notifier, which calls onViewChanged to
 * look up every child by id and wire the menu button. Until that happens the child fields are
 * null, so the parent must not use them earlier.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketItemView_ extends TicketItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so that a second call, whether direct or from the framework, does not
     * add a second copy of the layout.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Holds only this view's listener, one per instance, so notifying it binds this view and no
     * other.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TicketItemView_(Context context) {
        super(context);
        init_();
    }

    public TicketItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TicketItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creates the view in code, where the framework does not call onFinishInflate, so the call
     * here is what inflates the layout and binds the fields before the caller sees them.
     */
    public static TicketItemView build(Context context) {
        TicketItemView_ instance_ = new TicketItemView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ticket_item_view, this);
            // Fills the child fields.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs after binding, so it already sees the child fields
        // set.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier installs this view's notifier as the static current one and returns the
        // old one. Registering then adds this view to it, and restoring the old notifier lets any
        // outer component still being set up keep its own.
        OnViewChangedNotifier previousNotifier_ =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static TicketItemView build(Context context, AttributeSet attrs) {
        TicketItemView_ instance_ = new TicketItemView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static TicketItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TicketItemView_ instance_ = new TicketItemView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the matching field null; only the menu button is checked for that
        // below.
        popupMenuAnchor = (View) hasViews.internalFindViewById(R.id.button_anchor);
        popupMenuButton = (ImageButton) hasViews.internalFindViewById(R.id.ticket_menu);
        ticketZoneView = (TicketZoneView) hasViews.internalFindViewById(R.id.ticket_zone_view);
        progressBar = (TicketProgressBarView) hasViews.internalFindViewById(R.id.progress_bar);
        countDownView = (CountDownView) hasViews.internalFindViewById(R.id.countdown);
        ticketElements = (TicketElementsView) hasViews.internalFindViewById(R.id.ticket_elements);
        ticketTypeView = (TicketTypeView) hasViews.internalFindViewById(R.id.ticket_type_view);
        paymentDetailsView = (TicketPaymentDetailsView) hasViews.internalFindViewById(R.id.payment_details_view);
        theFinePrint = (TextView) hasViews.internalFindViewById(R.id.the_fine_print);
        unownedTicketOverlay = (UnownedTicketOverlay) hasViews.internalFindViewById(R.id.unowned_overlay);
        inactiveTicketOverlay = (InactiveTicketOverlay) hasViews.internalFindViewById(R.id.inactive_overlay);
        whiteBlurOverlay = (ViewGroup) hasViews.internalFindViewById(R.id.white_blur_overlay);
        futureTicketOverlay = (FutureTicketOverlay) hasViews.internalFindViewById(R.id.future_overlay);
        pendingView = (TicketPendingView) hasViews.internalFindViewById(R.id.ticket_pending_view);
        // The click listener is attached only when the layout has a ticket_menu button, and it
        // forwards each click to onTicketMenuClick.
        if (popupMenuButton != null) {
            popupMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TicketItemView_.this.onTicketMenuClick();
                }
            });
        }
    }
}

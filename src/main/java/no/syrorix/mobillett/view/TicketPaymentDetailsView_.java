/*
 * Inflates the ticket_payment_details_view layout into the payment details view and assigns its
 * six child fields. A constructor registers the view with its own notifier. onFinishInflate,
 * called by the framework after XML inflation or by a build method, inflates once and notifies,
 * which runs onViewChanged. The parent's bind only works after that step.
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

public final class TicketPaymentDetailsView_ extends TicketPaymentDetailsView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so repeated calls do not inflate the layout a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TicketPaymentDetailsView_(Context context) {
        super(context);
        init_();
    }

    public TicketPaymentDetailsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TicketPaymentDetailsView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * For views made in code, calls onFinishInflate itself so the layout and fields are ready on
     * return. The three build variants differ only in which constructor they use.
     */
    public static TicketPaymentDetailsView build(Context context) {
        TicketPaymentDetailsView_ instance_ = new TicketPaymentDetailsView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ticket_payment_details_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs last, after the fields are set.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this view's notifier in as the current one and registers this view on it. It then
        // puts the previous notifier back so an enclosing setup keeps its own.
        OnViewChangedNotifier previousNotifier_ =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static TicketPaymentDetailsView build(Context context, AttributeSet attrs) {
        TicketPaymentDetailsView_ instance_ = new TicketPaymentDetailsView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static TicketPaymentDetailsView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TicketPaymentDetailsView_ instance_ = new TicketPaymentDetailsView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tax = (TextView) hasViews.internalFindViewById(R.id.tax);
        taxBase = (TextView) hasViews.internalFindViewById(R.id.tax_base);
        paidWith = (TextView) hasViews.internalFindViewById(R.id.paid_with);
        paymentDate = (TextView) hasViews.internalFindViewById(R.id.payment_date);
        logo = (ImageView) hasViews.internalFindViewById(R.id.operator_logo);
        orgNr = (TextView) hasViews.internalFindViewById(R.id.operator_org_nr);
    }
}

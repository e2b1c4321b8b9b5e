/*
 * Builds a BuyDrawer from the buy_drawer layout. The constructors register this view with its own
 * OnViewChangedNotifier and create the payment adapter. The first onFinishInflate inflates the
 * layout and notifies, which calls onViewChanged. There the views are looked up, the handle and
 * buy button get click listeners, and BuyDrawer.init runs, so init sees every field set.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.PaymentOptionsAdapter_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates buy_drawer into itself, binds its views and wires the handle and the buy
 * button.
 */
public final class BuyDrawer_
    extends BuyDrawer
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BuyDrawer_(Context context) {
        super(context);
        init_();
    }

    public BuyDrawer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BuyDrawer_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static BuyDrawer build(Context context) {
        BuyDrawer_ instance = new BuyDrawer_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag inflates the layout only once, also when build has already called
        // onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.buy_drawer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter is made here, before inflation, because init sets it on the list and
        // attaches its click listener as soon as onViewChanged runs.
        adapter = PaymentOptionsAdapter_.getInstance_(getContext(), null);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dragHandle = hasViews.internalFindViewById(R.id.drag_handle);
        sumView = hasViews.internalFindViewById(R.id.sum);
        paymentChannelView = hasViews.internalFindViewById(R.id.payment_channel);
        buyButton = hasViews.internalFindViewById(R.id.buy_button);
        paymentChannelList = hasViews.internalFindViewById(R.id.payment_channels_list);
        // A layout without the handle or the button leaves that field null and skips its listener;
        // init still runs.
        if (dragHandle != null) {
            dragHandle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BuyDrawer_.this.onDragHandleClick();
                }
            });
        }
        if (buyButton != null) {
            buyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BuyDrawer_.this.onBuyButtonClick();
                }
            });
        }
        // Runs last, after every view is found, because init uses paymentChannelList and adapter.
        init();
    }

}

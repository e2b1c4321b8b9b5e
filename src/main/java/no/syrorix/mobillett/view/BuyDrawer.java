/*
 * Bottom sheet for a purchase. Collapsed, it shows the sum, the chosen payment channel and the buy
 * button; expanded, it lists the channels from the PaymentOptionsAdapter. The view fields and the
 * adapter are set by the subclass, which then calls init, so init and every method that uses the
 * views need that to have happened first. Sheet state changes go through this view's
 * BottomSheetBehavior, and clicks go on to one BuyDrawerListener, which may be null.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.PaymentOptionsAdapter;
import no.syrorix.mobillett.interfaces.SlidingView;
import no.syrorix.mobillett.model.PaymentChannel;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.utility.FormatTools;

/**
 * The purchase screens' bottom sheet: the sum, the chosen payment channel and the buy button when
 * collapsed; expanded, the user's payment channels to choose from.
 */
public class BuyDrawer extends LinearLayout implements SlidingView {

    protected TextView dragHandle;

    protected TextView sumView;

    protected TextView paymentChannelView;

    protected Button buyButton;

    protected RecyclerView paymentChannelList;

    protected PaymentOptionsAdapter adapter;

    private BuyDrawerListener listener;

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;

    public BuyDrawer(Context context) {
        super(context);
    }

    public BuyDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuyDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void init() {
        setOrientation(VERTICAL);
        paymentChannelList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        paymentChannelList.setAdapter(adapter);
        // Picking a channel collapses the sheet first and then tells the listener, if one is set.
        adapter.setOnItemClickListener((position, view, channel) -> {
            collapse();
            if (listener != null) {
                listener.onPaymentSelected(channel);
            }
        });
    }

    public void setListener(BuyDrawerListener listener) {
        this.listener = listener;
    }

    public void loadPaymentChannels(boolean canRefillOnly) {
        adapter.loadPaymentChannels(canRefillOnly, true);
    }

    public void setIsLoading(boolean isLoading) {
        adapter.setIsLoading(isLoading);
        // The buy button stays disabled for as long as the adapter shows loading.
        buyButton.setEnabled(!isLoading);
    }

    /**
     * Shows the sum and the chosen channel; without a user or channel, the channel line asks for a
     * choice.
     */
    public void bind(@StringRes int buttonText, double sum, @Nullable User user,
                     @Nullable PaymentChannel paymentChannel, boolean hasSelection) {
        buyButton.setText(buttonText);
        sumView.setText("kr " + FormatTools.monetary(sum));
        paymentChannelView.setText(user != null && paymentChannel != null
                ? paymentChannel.getName() : getContext().getString(R.string.choose_payment_channel));
        // Activated, not enabled: the button stays clickable without a selection and only its look
        // changes, so onBuyButtonClick still reaches the listener.
        buyButton.setActivated(hasSelection);
    }

    /**
     * A drawer with channels to choose from can be expanded.
     */
    public boolean isExpandable() {
        return adapter.getItemCount() > 0;
    }

    public void expand() {
        if (isExpandable()) {
            getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Returns whether the drawer was open.
     */
    public boolean collapse() {
        BottomSheetBehavior<View> behavior = getBehavior();
        // Any state other than collapsed counts as open, including dragging, settling, expanded or
        // hidden.
        boolean open = behavior.getState() != BottomSheetBehavior.STATE_COLLAPSED;
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        return open;
    }

    public void setBottomSheetCallback(@Nullable BottomSheetBehavior.BottomSheetCallback callback) {
        BottomSheetBehavior<View> behavior = getBehavior();
        // The old callback is removed before the new one is added, so at most one of this drawer's
        // callbacks is registered at a time. Passing null only removes the old one.
        if (bottomSheetCallback != null) {
            behavior.removeBottomSheetCallback(bottomSheetCallback);
        }
        bottomSheetCallback = callback;
        if (callback != null) {
            behavior.addBottomSheetCallback(callback);
        }
    }

    @Override
    public void setSlideOffset(float slideOffset) {
        // The handle's word tells what a tap does: open the channels or close them again.
        dragHandle.setText(slideOffset < 0.5f ? R.string.userprofile_pay_with : R.string.close);
    }

    /**
     * The handle opens a closed drawer and closes an open one.
     */
    void onDragHandleClick() {
        // Example: when collapsed, collapse() returns false and expand() opens the sheet, but only
        // if the adapter has items. When expanded, collapse() closes it and returns true, so
        // expand is skipped.
        if (!collapse()) {
            expand();
        }
        if (listener != null) {
            listener.onDragHandleClick();
        }
    }

    void onBuyButtonClick() {
        if (listener != null) {
            listener.onBuyButtonClick();
        }
    }

    private BottomSheetBehavior<View> getBehavior() {
        // from() throws IllegalArgumentException unless this view's layout params are
        // CoordinatorLayout params holding a BottomSheetBehavior.
        return BottomSheetBehavior.from(this);
    }

    public interface BuyDrawerListener {
        void onPaymentSelected(PaymentChannel paymentChannel);

        void onBuyButtonClick();

        void onDragHandleClick();
    }
}

/*
 * Subclass of CreditCardPaymentItemView that inflates R.layout.credit_card_payment_item_view into
 * itself and looks up its five child views. Each constructor calls init_, which makes this
 * instance's notifier current just long enough to register the instance as its listener, then
 * restores the previous one. onFinishInflate inflates the layout once, guarded by
 * alreadyInflated_, and fires the notifier, which calls onViewChanged to assign the fields that
 * bind uses. The static build factories call onFinishInflate themselves for views made in code.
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

public final class CreditCardPaymentItemView_ extends CreditCardPaymentItemView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CreditCardPaymentItemView_(Context context) {
        super(context);
        init_();
    }

    public CreditCardPaymentItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CreditCardPaymentItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CreditCardPaymentItemView build(Context context) {
        CreditCardPaymentItemView_ instance = new CreditCardPaymentItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Without this flag, a second call would inflate the layout again and duplicate every
        // child.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.credit_card_payment_item_view, this);
            // From here on the five fields are set, so bind may be called.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T)findViewById(id);
    }

    public static CreditCardPaymentItemView build(Context context, AttributeSet attrs) {
        CreditCardPaymentItemView_ instance = new CreditCardPaymentItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CreditCardPaymentItemView build(Context context, AttributeSet attrs, int defStyle) {
        CreditCardPaymentItemView_ instance = new CreditCardPaymentItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Casts must match the view types in the layout: the logo is an ImageView and the other four
     * are TextViews.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        nickView = (TextView) hasViews.internalFindViewById(R.id.nick);
        maskView = (TextView) hasViews.internalFindViewById(R.id.mask);
        expiryView = (TextView) hasViews.internalFindViewById(R.id.expiry);
        logoView = (ImageView) hasViews.internalFindViewById(R.id.logo);
        overlayTextView = (TextView) hasViews.internalFindViewById(R.id.overlay_text);
    }

}

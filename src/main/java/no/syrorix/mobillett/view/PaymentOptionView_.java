/*
 * Builds PaymentOptionView from R.layout.payment_option_view and assigns its five view fields.
 * Each constructor registers the instance with its own notifier. onFinishInflate inflates the
 * layout on first call only, then fires the notifier so onViewChanged can look up the icon, texts,
 * radio button and progress bar. The build factories run onFinishInflate themselves for views
 * created in code. bind and the loading setters can then be used.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentOptionView_
    extends PaymentOptionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice if build and the framework both call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PaymentOptionView_(Context context) {
        super(context);
        init_();
    }

    public PaymentOptionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PaymentOptionView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A view made with new never receives onFinishInflate from an inflater, so it is called here
     * before the view is returned.
     */
    public static PaymentOptionView build(Context context) {
        PaymentOptionView_ instance = new PaymentOptionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.payment_option_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration only reaches the installed static notifier, so this instance's notifier is
        // swapped in and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched view type fails at the typed field assignment in
        // onViewChanged, and a missing id yields null.
        return ((T) findViewById(id));
    }

    public static PaymentOptionView build(Context context, AttributeSet attrs) {
        PaymentOptionView_ instance = new PaymentOptionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PaymentOptionView build(Context context, AttributeSet attrs, int defStyleRes) {
        PaymentOptionView_ instance = new PaymentOptionView_(context, attrs, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null, which the superclass methods then
        // dereference.
        iconView = hasViews.internalFindViewById(R.id.icon);
        paymentNameView = hasViews.internalFindViewById(R.id.tv_payment_name);
        paymentInfoView = hasViews.internalFindViewById(R.id.tv_payment_info);
        radioButton = hasViews.internalFindViewById(R.id.radio_button);
        progressBar = hasViews.internalFindViewById(R.id.progress_bar);
    }

}

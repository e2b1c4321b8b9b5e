/*
 * Builds PhoneNumberView from R.layout.phone_number_view. Each constructor registers the instance
 * with its own notifier. onFinishInflate inflates the layout on first call only, then fires the
 * notifier. onViewChanged then assigns the two wrappers and two inputs, sends clicks on the
 * country code field to onCountryCodeClick and runs the superclass's init(). The build factories
 * call onFinishInflate for views created in code, where no inflater does.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhoneNumberView_
    extends PhoneNumberView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so a repeated call, from build and then the framework, does
     * not add the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PhoneNumberView_(Context context) {
        super(context);
        init_();
    }

    public PhoneNumberView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PhoneNumberView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate directly since no inflater does so for a view made with new; without
     * it init() would never run and the inputs would stay unset.
     */
    public static PhoneNumberView build(Context context) {
        PhoneNumberView_ instance = new PhoneNumberView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.phone_number_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration targets the installed notifier, so this instance's notifier is
        // put in briefly and the previous one restored for any outer view still being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static PhoneNumberView build(Context context, AttributeSet attrs) {
        PhoneNumberView_ instance = new PhoneNumberView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PhoneNumberView build(Context context, AttributeSet attrs, int defStyleRes) {
        PhoneNumberView_ instance = new PhoneNumberView_(context, attrs, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ccWrapperView = hasViews.internalFindViewById(R.id.ccWrapper);
        ccView = hasViews.internalFindViewById(R.id.cc);
        phoneNumberWrapperView = hasViews.internalFindViewById(R.id.phoneNumberWrapper);
        phoneNumberView = hasViews.internalFindViewById(R.id.phoneNumber);
        {
            // Clicks are wired in addition to the focus listener set in init(), so both paths
            // reach the listener's onCountryCodeClick; a missing cc id leaves no click handler.
            View view = hasViews.internalFindViewById(R.id.cc);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PhoneNumberView_.this.onCountryCodeClick();
                    }

                });
            }
        }
        // Must come after the four assignments because init() dereferences the inputs and the
        // number wrapper.
        init();
    }

}

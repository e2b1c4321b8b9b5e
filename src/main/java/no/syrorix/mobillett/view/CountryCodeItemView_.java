/*
 * Subclass of CountryCodeItemView that inflates R.layout.country_code_list_item into itself and
 * then looks up the name TextView. init_ registers this instance as a listener on its own notifier
 * while it is briefly the current notifier, then restores the previous one. onFinishInflate
 * inflates once, guarded by alreadyInflated_, then fires the notifier so onViewChanged assigns
 * countryCodeName. The static build factories call onFinishInflate for views built in code, where
 * no XML inflater would call it.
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

public final class CountryCodeItemView_ extends CountryCodeItemView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CountryCodeItemView_(Context context) {
        super(context);
        init_();
    }

    public CountryCodeItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CountryCodeItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CountryCodeItemView build(Context context) {
        CountryCodeItemView_ instance = new CountryCodeItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps repeated calls, for example from a build factory and then the framework,
        // from adding the layout's children twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.country_code_list_item, this);
            // Must follow the inflate call, since onViewChanged looks the TextView up among the
            // children just added.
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

    public static CountryCodeItemView build(Context context, AttributeSet attrs) {
        CountryCodeItemView_ instance = new CountryCodeItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CountryCodeItemView build(Context context, AttributeSet attrs, int defStyle) {
        CountryCodeItemView_ instance = new CountryCodeItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Stays null if the layout has no view with this id, and bind would then fail.
        countryCodeName = (TextView) hasViews.internalFindViewById(R.id.country_code_name);
    }

}

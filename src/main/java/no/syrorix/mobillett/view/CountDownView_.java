/*
 * Subclass of CountDownView that inflates R.layout.countdown_view into itself and looks up the
 * preText, countdownTimerText and timeToStartText fields. The constructors call init_, which
 * registers this instance as a listener on its own notifier while that notifier is briefly the
 * current one. onFinishInflate then inflates the layout and fires that notifier, which calls
 * onViewChanged to look up the three TextViews. The static build factories call onFinishInflate
 * for code-built views, and alreadyInflated_ keeps the inflation from running twice.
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

public final class CountDownView_ extends CountDownView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CountDownView_(Context context) {
        super(context);
        init_();
    }

    public CountDownView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CountDownView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CountDownView build(Context context) {
        CountDownView_ instance = new CountDownView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflating twice would add a second copy of the layout's children, so the flag makes this
        // happen once per instance.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.countdown_view, this);
            // Runs onViewChanged, which fills in the fields that CountDownView.bind uses. bind
            // called before this point would find them null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The registration lands on this instance's notifier because it was made current on the
        // line above.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restoring the previous notifier keeps an outer view's registration unaffected by this
        // one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T)findViewById(id);
    }

    public static CountDownView build(Context context, AttributeSet attrs) {
        CountDownView_ instance = new CountDownView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CountDownView build(Context context, AttributeSet attrs, int defStyle) {
        CountDownView_ instance = new CountDownView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Each id must exist in the inflated layout with the cast type, or the field stays null or the
     * cast throws.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        preText = (TextView) hasViews.internalFindViewById(R.id.pre_text);
        countdownTimerText = (TextView) hasViews.internalFindViewById(R.id.count_down_timer);
        timeToStartText = (TextView) hasViews.internalFindViewById(R.id.time_to_start_text);
    }

}

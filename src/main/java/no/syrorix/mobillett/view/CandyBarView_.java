/*
 * Subclass of CandyBarView that hooks into the androidannotations view-notification scheme without
 * inflating any layout. The static build factories construct an instance and call onFinishInflate
 * themselves, because no layout inflater does that for code-built views. alreadyInflated_ lets the
 * notifier fire only once per instance, even if onFinishInflate runs again. init_ briefly makes
 * this instance's notifier the current one and then restores the previous one, registering nothing
 * in between.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CandyBarView_ extends CandyBarView implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CandyBarView_(Context context) {
        super(context);
        init_();
    }

    public CandyBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CandyBarView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CandyBarView build(Context context) {
        CandyBarView_ instance = new CandyBarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Notifies only on the first call; later calls pass straight to the base class.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap is undone at once, so the notifier of any enclosing view being built is left as
        // it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T)findViewById(id);
    }

    public static CandyBarView build(Context context, AttributeSet attrs) {
        CandyBarView_ instance = new CandyBarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CandyBarView build(Context context, AttributeSet attrs, int defStyle) {
        CandyBarView_ instance = new CandyBarView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}

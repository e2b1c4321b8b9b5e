/*
 * Inflates the progress_overlay layout into a ProgressOverlayView the first time onFinishInflate
 * runs. The build factories create an instance and call onFinishInflate themselves, because views
 * made in code are not inflated from XML. Views created from XML get this call from the framework.
 * No listener is registered here, so notifyViewChanged assigns no fields.
 */
package no.syrorix.android.architectureutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.android.architectureutils.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProgressOverlayView_ extends ProgressOverlayView
    implements HasViews
{

    /**
     * Set on first inflation, so repeated onFinishInflate calls add the layout's children only
     * once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProgressOverlayView_(Context context) {
        super(context);
        init_();
    }

    public ProgressOverlayView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProgressOverlayView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ProgressOverlayView build(Context context) {
        ProgressOverlayView_ instance = new ProgressOverlayView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.progress_overlay, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The notifier is swapped in and straight back out with no registration in between, so the
     * current notifier ends up unchanged.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, and the caller's chosen return type decides it.
        return ((T) findViewById(id));
    }

    public static ProgressOverlayView build(Context context, AttributeSet attrs) {
        ProgressOverlayView_ instance = new ProgressOverlayView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProgressOverlayView build(Context context, AttributeSet attrs, int defStyle) {
        ProgressOverlayView_ instance = new ProgressOverlayView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }
}

/*
 * Builds InfoButtonView from R.layout.info_button_view and assigns its two view fields. Each
 * constructor registers the instance with its own notifier. onFinishInflate inflates the layout on
 * first call only, then fires the notifier so onViewChanged can look up the icon and label views.
 * The build factories run onFinishInflate themselves for views created in code. bind can then be
 * called safely.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfoButtonView_
    extends InfoButtonView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so a second call, from build and then the framework, does
     * not add the layout twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InfoButtonView_(Context context) {
        super(context);
        init_();
    }

    public InfoButtonView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public InfoButtonView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A view created with new never receives onFinishInflate from an inflater, so it is called
     * here to fill in the children before the view is returned.
     */
    public static InfoButtonView build(Context context) {
        InfoButtonView_ instance = new InfoButtonView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.info_button_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration targets whichever notifier is installed, so this instance's
        // notifier is installed briefly and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static InfoButtonView build(Context context, AttributeSet attrs) {
        InfoButtonView_ instance = new InfoButtonView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static InfoButtonView build(Context context, AttributeSet attrs, int defStyleRes) {
        InfoButtonView_ instance = new InfoButtonView_(context, attrs, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either field becomes null if its id is missing from the layout, and bind would then fail
        // on it.
        imageView = hasViews.internalFindViewById(R.id.info_button);
        textView = hasViews.internalFindViewById(R.id.info_button_text);
    }

}

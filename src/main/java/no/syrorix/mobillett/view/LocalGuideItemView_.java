/*
 * Builds LocalGuideItemView from R.layout.local_guide_list_item_view. Unlike the other views here,
 * it does not listen for view changes. The notifier is swapped in and straight back out in init_,
 * so nothing is registered and no fields are bound after inflation. onFinishInflate still inflates
 * the layout only once, and the build factories call it for views created in code.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalGuideItemView_
    extends LocalGuideItemView
    implements HasViews
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LocalGuideItemView_(Context context) {
        super(context);
        init_();
    }

    public LocalGuideItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LocalGuideItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate directly because no inflater does so for a view made with new, and
     * without it the layout would never be added.
     */
    public static LocalGuideItemView build(Context context) {
        LocalGuideItemView_ instance = new LocalGuideItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second call, from build and then the framework, from adding the layout
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.local_guide_list_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // No listener is registered between the two swaps, so notifyViewChanged in onFinishInflate
        // reaches nobody.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static LocalGuideItemView build(Context context, AttributeSet attrs) {
        LocalGuideItemView_ instance = new LocalGuideItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LocalGuideItemView build(Context context, AttributeSet attrs, int defStyleRes) {
        LocalGuideItemView_ instance = new LocalGuideItemView_(context, attrs, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

}

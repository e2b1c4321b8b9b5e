/*
 * Builds an AppInformationView whose content comes from the app_information_view layout. Each
 * constructor registers the instance with its own OnViewChangedNotifier. The first onFinishInflate
 * then inflates the layout into the view and notifies that notifier, which calls onViewChanged to
 * look up the icon, title and description views. The static build methods construct the view and
 * call onFinishInflate at once, for code that creates the row without XML inflation.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates app_information_view into itself and binds its icon and texts.
 */
public final class AppInformationView_
    extends AppInformationView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time when onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AppInformationView_(Context context) {
        super(context);
        init_();
    }

    public AppInformationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AppInformationView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static AppInformationView build(Context context) {
        AppInformationView_ instance = new AppInformationView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.app_information_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is switched to this instance's own notifier only while registering,
        // so the listener lands on this view's notifier and the previous notifier is restored for
        // other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller assigns to decides T, so a view of the wrong type
        // fails with ClassCastException at that assignment.
        return ((T) findViewById(id));
    }

    public static AppInformationView build(Context context, AttributeSet attrs) {
        AppInformationView_ instance = new AppInformationView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AppInformationView build(Context context, AttributeSet attrs, int defStyleRes) {
        AppInformationView_ instance = new AppInformationView_(context, attrs, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iconView = hasViews.internalFindViewById(R.id.app_icon);
        titleView = hasViews.internalFindViewById(R.id.app_title);
        descriptionView = hasViews.internalFindViewById(R.id.app_description);
    }

}

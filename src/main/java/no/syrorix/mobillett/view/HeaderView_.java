/*
 * Builds the header view. The constructors register it with its own OnViewChangedNotifier, and the
 * first onFinishInflate inflates view_header and fires that notifier. Its onViewChanged binds the
 * title text view and applies the stored title. The build factories call onFinishInflate directly,
 * so a header created in code shows its title on return.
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

public final class HeaderView_
    extends HeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating view_header twice when onFinishInflate is reached from both build
     * and the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HeaderView_(Context context) {
        super(context);
        init_();
    }

    public HeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public HeaderView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Passes no attributes, so the title stays null until bind is called.
     */
    public static HeaderView build(Context context) {
        HeaderView_ instance = new HeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous static notifier is restored right after registration so other views are not
        // affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static HeaderView build(Context context, AttributeSet attrs) {
        HeaderView_ instance = new HeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static HeaderView build(Context context, AttributeSet attrs, int defStyleAttr) {
        HeaderView_ instance = new HeaderView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tv_header_title));
        // The title attribute was already read in the superclass constructor, before inflation, so
        // afterViews can apply it here.
        afterViews();
    }

}

/*
 * Builds a favorite row whose layout is added on the first onFinishInflate, after which its title,
 * zone texts and zone layout fields are filled by lookup. Each constructor registers the instance
 * with its own OnViewChangedNotifier. onFinishInflate inflates favorite_item_view once and fires
 * that notifier, which calls onViewChanged to bind the fields. The build factories call
 * onFinishInflate themselves, so a view made in code is ready on return; a view inflated from XML
 * gets the same call from the framework.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavoriteItemView_
    extends FavoriteItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice, since onFinishInflate can be reached both from
     * build and from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FavoriteItemView_(Context context) {
        super(context);
        init_();
    }

    public FavoriteItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FavoriteItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static FavoriteItemView build(Context context) {
        FavoriteItemView_ instance = new FavoriteItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.favorite_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration lands on it, then restores the
        // previous one so other views under construction keep their own.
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

    public static FavoriteItemView build(Context context, AttributeSet attrs) {
        FavoriteItemView_ instance = new FavoriteItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FavoriteItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        FavoriteItemView_ instance = new FavoriteItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields stay null until this point, so FavoriteItemView code must not use them
        // before onFinishInflate has run.
        titleView = ((HeaderView) hasViews.internalFindViewById(R.id.title_view));
        fromZoneTextView = ((TextView) hasViews.internalFindViewById(R.id.zone_from));
        toZoneTextView = ((TextView) hasViews.internalFindViewById(R.id.zone_to));
        zoneLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.zone_to_from_layout));
    }

}

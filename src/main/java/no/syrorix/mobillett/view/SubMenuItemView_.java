/*
 * A SubMenuItemView that fills itself from the list_item_view layout once and then points
 * iconView, titleView and subTitleView at the matching children. Each constructor registers the
 * view as the listener on its own OnViewChangedNotifier. The first call to onFinishInflate
 * inflates the layout and fires that notifier, which calls onViewChanged to look the children up
 * through internalFindViewById. The static build methods construct the view and call
 * onFinishInflate themselves, because a view created in code gets no post-inflate callback from
 * the framework.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubMenuItemView_
    extends SubMenuItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation and field binding happen once, even when build calls onFinishInflate and the
     * framework calls it again after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SubMenuItemView_(Context context) {
        super(context);
        init_();
    }

    public SubMenuItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SubMenuItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static SubMenuItemView build(Context context) {
        SubMenuItemView_ instance = new SubMenuItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current so the static register call attaches the listener to
        // it, then restores whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static SubMenuItemView build(Context context, AttributeSet attrs) {
        SubMenuItemView_ instance = new SubMenuItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SubMenuItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SubMenuItemView_ instance = new SubMenuItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts expect these ids to be an ImageView and TextViews in the layout; an id the
        // layout lacks leaves its field null.
        iconView = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.title));
        subTitleView = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
    }

}

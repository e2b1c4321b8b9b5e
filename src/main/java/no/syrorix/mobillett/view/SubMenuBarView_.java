/*
 * Subclass of SubMenuBarView that inflates sub_menu_bar_view into itself, assigns the wrapper,
 * title, description, icon and button fields, routes wrapper taps to onClick, and then runs
 * init(). Each constructor registers the view with its own OnViewChangedNotifier, and the first
 * onFinishInflate, from XML inflation or a build method, inflates the layout and fires
 * onViewChanged. Until then the fields are null, and calling setEnabled, setSelectable or bind
 * would throw.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubMenuBarView_
    extends SubMenuBarView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate from inflating the layout again and attaching another click
     * listener.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SubMenuBarView_(Context context) {
        super(context);
        init_();
    }

    public SubMenuBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SubMenuBarView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * This calls onFinishInflate directly because a view created in code is not inflated by the
     * framework.
     */
    public static SubMenuBarView build(Context context) {
        SubMenuBarView_ instance = new SubMenuBarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.sub_menu_bar_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registering while this view's notifier is current ties the listener to this instance,
        // and the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static SubMenuBarView build(Context context, AttributeSet attrs) {
        SubMenuBarView_ instance = new SubMenuBarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SubMenuBarView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SubMenuBarView_ instance = new SubMenuBarView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        wrapper = hasViews.internalFindViewById(R.id.ticket_type_category_bar_view_wrapper);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        descriptionView = (TextView) hasViews.internalFindViewById(R.id.subtitle);
        iconView = (ImageView) hasViews.internalFindViewById(R.id.icon);
        changeButtonView = (Button) hasViews.internalFindViewById(R.id.change_button);
        // Taps on the wrapper go to SubMenuBarView.onClick, which still checks the listener and
        // the enabled state before reporting.
        if (wrapper != null) {
            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubMenuBarView_.this.onClick();
                }
            });
        }
        // init() disables the bar through setEnabled, which uses wrapper and changeButtonView, so
        // it has to come after they are assigned.
        init();
    }

}

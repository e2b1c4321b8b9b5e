/*
 * A SubUserItemView that fills itself from the subuser_item layout once and then binds the
 * picture, name, status and popup anchor fields from it. It also routes clicks on the popup menu
 * button to onPopupMenuButtonClick. Each constructor registers the view with its own
 * OnViewChangedNotifier. The first onFinishInflate inflates the layout and fires that notifier,
 * and onViewChanged then does the lookups. The build methods call onFinishInflate themselves,
 * because views made in code get no such callback from the framework.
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

public final class SubUserItemView_
    extends SubUserItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second onFinishInflate, from build and then from the framework, from inflating the
     * layout twice and adding duplicate children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SubUserItemView_(Context context) {
        super(context);
        init_();
    }

    public SubUserItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SubUserItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static SubUserItemView build(Context context) {
        SubUserItemView_ instance = new SubUserItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and field binding run only on the first call; super.onFinishInflate runs on
        // every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.subuser_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener is registered on this view's notifier while it is current, and the previous
        // notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static SubUserItemView build(Context context, AttributeSet attrs) {
        SubUserItemView_ instance = new SubUserItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SubUserItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SubUserItemView_ instance = new SubUserItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id the layout lacks leaves its field null; the casts expect these ids to be an
        // ImageView and TextViews.
        profileView = ((ImageView) hasViews.internalFindViewById(R.id.profile_image));
        subUserName = ((TextView) hasViews.internalFindViewById(R.id.tvSubuserName));
        subUserStatus = ((TextView) hasViews.internalFindViewById(R.id.tvSubuserStatus));
        popupAnchor = hasViews.internalFindViewById(R.id.button_anchor);
        // The button itself is not kept in a field. If the layout has no such id, no click
        // listener is set and the popup menu cannot be opened.
        View view_popupMenuButton = hasViews.internalFindViewById(R.id.popup_menu_button);
        if (view_popupMenuButton != null) {
            view_popupMenuButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onPopupMenuButtonClick();
                }

            });
        }
    }

}

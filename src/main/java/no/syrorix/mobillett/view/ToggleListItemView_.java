/*
 * A ToggleListItemView subclass that fills itself with the toggle_list_item_view layout and hooks
 * up its child views through the AndroidAnnotations notifier API. Each constructor registers the
 * instance as a listener on its own notifier. onFinishInflate inflates the layout once and fires
 * that notifier, which runs onViewChanged; onViewChanged assigns the icon, title, subtitle and
 * switch fields, then calls init and toggleInit. The static build methods construct an instance
 * and call onFinishInflate themselves, so views made in code get the same setup as ones inflated
 * from XML.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ToggleListItemView_
    extends ToggleListItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate is called again on the
     * same instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ToggleListItemView_(Context context) {
        super(context);
        init_();
    }

    public ToggleListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ToggleListItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ToggleListItemView build(Context context) {
        ToggleListItemView_ instance = new ToggleListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this view as the parent, so the children become descendants that
            // internalFindViewById can reach.
            inflate(getContext(), R.layout.toggle_list_item_view, this);
            // Must follow the inflate call, because onViewChanged looks up children that exist
            // only after inflation.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier makes this view's notifier current and returns the old one, so the
        // registration lands on this instance's notifier. Restoring the old one afterwards leaves
        // the current notifier unchanged for anyone else.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static ToggleListItemView build(Context context, AttributeSet attrs) {
        ToggleListItemView_ instance = new ToggleListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ToggleListItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ToggleListItemView_ instance = new ToggleListItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before init and toggleInit so both can use them. An id missing
        // from the layout leaves its field null.
        iconView = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.title));
        subTitleView = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
        switchButton = ((SwitchMaterial) hasViews.internalFindViewById(R.id.switch_button));
        init();
        toggleInit();
    }

}

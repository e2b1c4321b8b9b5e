/*
 * A ZoneMapFooter subclass that inflates map_zone_footer into itself once and assigns textView
 * through the AndroidAnnotations notifier. Constructors register the instance on its own notifier.
 * onFinishInflate inflates the layout and fires the notifier, which calls onViewChanged. The build
 * methods create an instance and call onFinishInflate directly, so bind can be used right after
 * build.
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

public final class ZoneMapFooter_
    extends ZoneMapFooter
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the footer layout is inflated only on the first onFinishInflate call.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ZoneMapFooter_(Context context) {
        super(context);
        init_();
    }

    public ZoneMapFooter_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ZoneMapFooter_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ZoneMapFooter build(Context context) {
        ZoneMapFooter_ instance = new ZoneMapFooter_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view so that the zone_info text view becomes one of its children.
            inflate(getContext(), R.layout.map_zone_footer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current just long enough to register on it, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The lookup that onViewChanged reaches through the HasViews interface.
     */
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static ZoneMapFooter build(Context context, AttributeSet attrs) {
        ZoneMapFooter_ instance = new ZoneMapFooter_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ZoneMapFooter build(Context context, AttributeSet attrs, int defStyleAttr) {
        ZoneMapFooter_ instance = new ZoneMapFooter_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // The text view is the only field to set; unlike the other views here, no init call
        // follows, and bind needs only this field.
        textView = ((TextView) hasViews.internalFindViewById(R.id.zone_info));
    }

}

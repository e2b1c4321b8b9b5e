/*
 * A ZoneBarView subclass that inflates zone_bar_view_layout into itself once and assigns the bar's
 * child view fields through the AndroidAnnotations notifier. Each constructor registers the
 * instance on its own notifier. onFinishInflate inflates the layout and notifies, and
 * onViewChanged then looks up the views, attaches click handlers and calls init. The build methods
 * create an instance and call onFinishInflate, so bars made in code are set up like inflated ones.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ZoneBarView_
    extends ZoneBarView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onFinishInflate from inflating and rewiring the bar more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ZoneBarView_(Context context) {
        super(context);
        init_();
    }

    public ZoneBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ZoneBarView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ZoneBarView build(Context context) {
        ZoneBarView_ instance = new ZoneBarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is attached to this view, so the ids looked up in onViewChanged resolve
            // among its children.
            inflate(getContext(), R.layout.zone_bar_view_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers on this instance's own notifier, then puts back whichever notifier was current
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static ZoneBarView build(Context context, AttributeSet attrs) {
        ZoneBarView_ instance = new ZoneBarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ZoneBarView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ZoneBarView_ instance = new ZoneBarView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // All lookups come before init, because init calls setEnabled(false), which dereferences
        // zoneWrapper, changeZoneButton and switchDirectionButton.
        zoneWrapper = ((ViewGroup) hasViews.internalFindViewById(R.id.zone_wrapper));
        iconView = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        switchDirectionButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.zone_switch_button));
        fromZoneTextView = ((TextView) hasViews.internalFindViewById(R.id.zone_from));
        toZoneTextView = ((TextView) hasViews.internalFindViewById(R.id.zone_to));
        zoneToFromLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.zone_to_from_layout));
        simpleZoneLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.simple_zone_layout));
        simpelZoneNameView = ((TextView) hasViews.internalFindViewById(R.id.simple_zone_title));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.no_zone_selected));
        changeZoneButton = ((Button) hasViews.internalFindViewById(R.id.change_zone_button));
        // The handler is set only if the layout has the button. bind later decides whether the
        // button is visible.
        if (switchDirectionButton!= null) {
            switchDirectionButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSwitchDirectionButtonClick();
                }
            });
        }
        // A tap anywhere on the wrapper acts as change-zone, and bind switches its clickability
        // through isSelectable. changeZoneButton gets no listener in this class.
        if (zoneWrapper!= null) {
            zoneWrapper.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChangeZoneButtonClick();
                }
            });
        }
        // Runs after the handlers are attached, leaving the bar disabled until setEnabled(true).
        init();
    }

}

/*
 * Concrete subclass that builds the search bar's content and wires it to the parent's handlers.
 * During construction, init_ registers this instance with its own OnViewChangedNotifier.
 * onFinishInflate then inflates zone_search_view_layout into this view once and notifies, which
 * runs onViewChanged. That method looks up the child views, assigns the parent's protected fields,
 * attaches click listeners and finally calls init(). The static build methods create an instance
 * in code and call onFinishInflate themselves.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ZoneSearchView_
    extends ZoneSearchView
    implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice when onFinishInflate runs both from build and from
     * the framework.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier, so view-changed events reach only this view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ZoneSearchView_(Context context) {
        super(context);
        init_();
    }

    public ZoneSearchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ZoneSearchView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ZoneSearchView build(Context context) {
        ZoneSearchView_ instance = new ZoneSearchView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.zone_search_view_layout, this);
            // Fires onViewChanged on this view, which binds the children that were just added.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current. This one is swapped in for the call
        // and the previous one is restored afterwards, so a notifier installed by an outer caller
        // is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static ZoneSearchView build(Context context, AttributeSet attrs) {
        ZoneSearchView_ instance = new ZoneSearchView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ZoneSearchView build(Context context, AttributeSet attrs, int defStyle) {
        ZoneSearchView_ instance = new ZoneSearchView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned before any listener or init() runs, since init() and the click
        // handlers dereference them.
        focusDummy = (ViewGroup) hasViews.internalFindViewById(R.id.focus_dummy);
        switchImageView = (ImageButton) hasViews.internalFindViewById(R.id.zone_switch_button);
        fromLabel = (SearchViewLabel) hasViews.internalFindViewById(R.id.zone_from_label);
        fromEditText = (EditText) hasViews.internalFindViewById(R.id.zone_from_search_view);
        toLabel = (SearchViewLabel) hasViews.internalFindViewById(R.id.zone_to_label);
        toEditText = (EditText) hasViews.internalFindViewById(R.id.zone_to_search_view);
        // The clear buttons are only wired to handlers; they are not kept as fields.
        View viewClearFrom = hasViews.internalFindViewById(R.id.zone_clear_from_layout);
        View viewClearTo = hasViews.internalFindViewById(R.id.zone_clear_to_layout);

        // A view missing from the layout yields null, and its click listener is then skipped.
        if (fromLabel != null) {
            fromLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZoneSearchView_.this.onFromLabelClick();
                }
            });
        }
        if (toLabel != null) {
            toLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZoneSearchView_.this.onToLabelClick();
                }
            });
        }
        if (viewClearFrom != null) {
            viewClearFrom.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZoneSearchView_.this.onFromClearClick();
                }
            });
        }
        if (viewClearTo != null) {
            viewClearTo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZoneSearchView_.this.onToClearClick();
                }
            });
        }
        if (switchImageView != null) {
            switchImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZoneSearchView_.this.onZoneSwitchButtonClick();
                }
            });
        }

        // Runs last, once all fields and click handlers are in place.
        init();
    }
}

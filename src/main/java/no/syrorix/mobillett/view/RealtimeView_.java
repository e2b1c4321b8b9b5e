/*
 * Subclass of RealtimeView that inflates realtime_view into itself, assigns the root group, stop
 * name and departures RecyclerView fields, and then runs the superclass's init(). During
 * construction it registers with its own OnViewChangedNotifier and obtains the departure adapter.
 * The first onFinishInflate, whether from XML inflation or a build method, inflates the layout and
 * triggers onViewChanged.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.RealtimeDepartureAdapter_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RealtimeView_
    extends RealtimeView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public RealtimeView_(Context context) {
        super(context);
        init_();
    }

    public RealtimeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RealtimeView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static RealtimeView build(Context context) {
        RealtimeView_ instance = new RealtimeView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates and notifies; later calls go straight to the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.realtime_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap limits the registration to this view's own notifier, and the previous notifier
        // is restored once the adapter has been obtained.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // This is assigned in the constructor, so departureAdapter is already set when
        // onViewChanged later calls init().
        departureAdapter = RealtimeDepartureAdapter_.getInstance_(getContext(), null);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * This is the code-side entry that takes attributes; it calls onFinishInflate itself because
     * no inflater will.
     */
    public static RealtimeView build(Context context, AttributeSet attrs) {
        RealtimeView_ instance = new RealtimeView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RealtimeView build(Context context, AttributeSet attrs, int defStyleAttr) {
        RealtimeView_ instance = new RealtimeView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rootView = (ViewGroup) hasViews.internalFindViewById(R.id.root);
        stopName = (TextView) hasViews.internalFindViewById(R.id.stop_name);
        departuresList = (RecyclerView) hasViews.internalFindViewById(R.id.departures_list);
        // init() runs last so every view field it may read is already assigned; a missing id
        // leaves its field null rather than failing here.
        init();
    }

    /**
     * Returns the superclass's getRootViewGroup result instead of the framework root view.
     */
    @Override
    public View getRootView() {
        return super.getRootViewGroup();
    }

}

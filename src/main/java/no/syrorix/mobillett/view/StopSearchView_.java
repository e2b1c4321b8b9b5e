/*
 * Subclass of StopSearchView that inflates stop_search_view into itself, assigns the query field,
 * clear button, search icon and progress bar, connects the clear button's click to
 * onClearSearchButtonClick, and then runs the superclass's init(). Each constructor registers the
 * view with its own OnViewChangedNotifier. The first onFinishInflate, from XML inflation or a
 * build method, inflates the layout and fires onViewChanged, which does all the wiring.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StopSearchView_
    extends StopSearchView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and the listener attached only once per instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StopSearchView_(Context context) {
        super(context);
        init_();
    }

    public StopSearchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public StopSearchView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creating the view in code needs this call to onFinishInflate, because otherwise no inflation
     * happens and every field stays null.
     */
    public static StopSearchView build(Context context) {
        StopSearchView_ instance = new StopSearchView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.stop_search_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registering while this view's notifier is current keeps the listener off any notifier an
        // enclosing object had made current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static StopSearchView build(Context context, AttributeSet attrs) {
        StopSearchView_ instance = new StopSearchView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static StopSearchView build(Context context, AttributeSet attrs, int defStyleAttr) {
        StopSearchView_ instance = new StopSearchView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        queryView = (EditText) hasViews.internalFindViewById(R.id.stop_search_query);
        clearSearchButton = (ImageButton) hasViews.internalFindViewById(R.id.clear_search);
        searchIconView = (ImageView) hasViews.internalFindViewById(R.id.search_icon);
        progressBarView = (ProgressBar) hasViews.internalFindViewById(R.id.progress_bar);
        // The listener is attached only when the layout has a clear_search view; without one,
        // onClearSearchButtonClick is never reached from a click.
        if (clearSearchButton != null) {
            clearSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StopSearchView_.this.onClearSearchButtonClick();
                }
            });
        }
        // init() runs after the lookups and the listener, so it sees every field assigned and the
        // clear button already wired.
        init();
    }

}

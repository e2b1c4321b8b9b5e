/*
 * Builds the favorites side-menu panel. Each constructor obtains the favorites adapter and
 * registers the view with its own OnViewChangedNotifier. The first onFinishInflate inflates
 * favorites_navigation_layout and fires that notifier. onViewChanged then binds the list, empty
 * notice, wrapper and title fields and calls init, which needs all of them plus the adapter. The
 * build factories run onFinishInflate directly, so a view created in code is complete on return.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.FavoritesAdapter_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavoritesNavigationView_
    extends FavoritesNavigationView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation, so a repeated onFinishInflate, from build and then from the
     * framework, does not add the layout a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FavoritesNavigationView_(Context context) {
        super(context);
        init_();
    }

    public FavoritesNavigationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FavoritesNavigationView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static FavoritesNavigationView build(Context context) {
        FavoritesNavigationView_ instance = new FavoritesNavigationView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.favorites_navigation_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped only for the registration and the adapter lookup, then
        // restored so other views keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter is set here in the constructor, before any inflation, because init uses it
        // when onViewChanged runs.
        adapter = FavoritesAdapter_.getInstance_(getContext(), null);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static FavoritesNavigationView build(Context context, AttributeSet attrs) {
        FavoritesNavigationView_ instance = new FavoritesNavigationView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FavoritesNavigationView build(Context context, AttributeSet attrs, int defStyleAttr) {
        FavoritesNavigationView_ instance = new FavoritesNavigationView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((RecyclerView) hasViews.internalFindViewById(R.id.favorites_navigation_listview));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.favorites_no_items_textview));
        wrapper = ((ViewGroup) hasViews.internalFindViewById(R.id.toolbar_wrapper));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.favorites_title));
        // init runs last because it uses listView, and bind later relies on emptyView and
        // titleView being bound as well.
        init();
    }

}

/*
 * Subclass of RealtimeFragment that supplies its dependencies and view references before the
 * parent's logic runs. onCreate swaps in this instance's notifier while init_ registers the
 * fragment as a view-change listener and obtains the API client and the three adapters.
 * onCreateView keeps any view the parent builds and otherwise inflates realtime_fragment.
 * onViewCreated then fires the notifier, and onViewChanged looks up each view, attaches the
 * enable-nearby click handler and finally calls init(). onDestroyView drops every view reference
 * so the next view creation can assign them again.
 */
package no.syrorix.mobillett.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.adapter.ListItemAdapter_;
import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.RealtimeTableAdapter_;
import no.syrorix.mobillett.api.RealtimeApi_;
import no.syrorix.mobillett.view.StopSearchView;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RealtimeFragment_
    extends RealtimeFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_; it is fired once per view creation from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the root view between onCreateView and onDestroyView and is null outside that span.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is installed, the static registration in init_ lands on
        // onViewChangedNotifier_ and not on any notifier that was active before; restoring
        // previousNotifier afterwards leaves callers further up unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so realtimeApi and the adapters are already assigned
        // when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup at those times
        // gives null instead of throwing.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the superclass builds its own view, that view is kept; only a null result falls back
        // to inflating the layout.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework attaches the returned view to
            // the container itself.
            contentView_ = inflater.inflate(R.layout.realtime_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references after the superclass teardown lets the old view hierarchy be
        // released while the fragment instance lives on.
        contentView_ = null;
        stopSearchView = null;
        pageContentView = null;
        searchResultsList = null;
        nearbyWrapper = null;
        nearbyList = null;
        nearbyProgressView = null;
        favoritesList = null;
        enableNearbyButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each dependency gets the activity as context and this fragment as holder, so all four
        // exist before any view does.
        realtimeApi = RealtimeApi_.getInstance_(getActivity(), this);
        stopSearchAdapter = ListItemAdapter_.getInstance_(getActivity(), this);
        nearbyAdapter = RealtimeTableAdapter_.getInstance_(getActivity(), this);
        favoritesAdapter = RealtimeTableAdapter_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, the listener registered in init_, once the view
        // exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RealtimeFragment_ .FragmentBuilder_ builder() {
        return new RealtimeFragment_ .FragmentBuilder_();
    }

    /**
     * Maps a class to one bean; a second put for the same class replaces the first.
     */
    private Map<Class<?>, Object> beans_ = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put; the cast is unchecked.
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        stopSearchView = ((StopSearchView) hasViews.internalFindViewById(R.id.stop_search_view));
        pageContentView = ((ViewGroup) hasViews.internalFindViewById(R.id.page_content));
        searchResultsList = ((RecyclerView) hasViews.internalFindViewById(R.id.search_results));
        nearbyWrapper = ((ViewGroup) hasViews.internalFindViewById(R.id.nearby_wrapper));
        nearbyList = ((RecyclerView) hasViews.internalFindViewById(R.id.nearby));
        nearbyProgressView = ((ProgressOverlayView) hasViews.internalFindViewById(R.id.nearby_progress));
        favoritesList = ((RecyclerView) hasViews.internalFindViewById(R.id.favorites));
        enableNearbyButton = ((Button) hasViews.internalFindViewById(R.id.enable_nearby_button));
        {
            // The click handler is attached only when the button exists in the current layout.
            View view = hasViews.internalFindViewById(R.id.enable_nearby_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        showNearbyStopsWithPermissionCheck();
                    }

                }
                );
            }
        }
        // init() runs last so it sees every view field and the click handler in place.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RealtimeFragment>
    {


        @Override
        public RealtimeFragment build() {
            // The builder creates this subclass so that the wiring above applies, then attaches
            // the argument bundle it has collected.
            RealtimeFragment_ fragment_ = new RealtimeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

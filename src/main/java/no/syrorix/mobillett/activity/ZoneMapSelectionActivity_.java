/*
 * Hosts the zone map selection screen on top of ZoneMapSelectionActivity, filling the fields its
 * parent classes read: dependencies, intent extras, saved state and views. onCreate makes this
 * activity's own OnViewChangedNotifier current, then runs init_ to create preferences, API and
 * adapter and to copy extras and saved state. It then calls the parent onCreate, restores the
 * previous notifier and sets the layout. Setting the layout notifies the notifier, which calls
 * onViewChanged to look up views, attach click listeners, find the map fragment and finally call
 * init(). Callers start the screen through IntentBuilder_, which writes extras under the same keys
 * injectExtras_ reads.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.adapter.ZoneAdapter_;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.model.ZoneModel;
import no.syrorix.mobillett.model.ZoneSelection;
import no.syrorix.mobillett.prefs.SecurityPreferences_;
import no.syrorix.mobillett.view.ZoneMapFooter;
import no.syrorix.mobillett.view.ZoneSearchView;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ZoneMapSelectionActivity_ extends ZoneMapSelectionActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys; IntentBuilder_ writes under them and injectExtras_ reads them, so a renamed key
     * must change on both sides.
     */
    public final static String USE_RELATION_FILTERING_EXTRA = "useRelationFiltering";

    public final static String ZONE_MODEL_EXTRA = "zoneModel";

    public final static String USE_MAP_EXTRA = "useMap";

    /**
     * Same literal key ZoneSelectionActivity uses when it puts the chosen selection into the
     * result intent, so a caller can read the result with this constant.
     */
    public final static String ZONE_SELECTION_EXTRA = "no.syrorix.mobillett.model.ZoneSelection.extra.ZONE_SELECTION";

    /**
     * Carries view-changed events for this activity; onViewChanged is registered on it during
     * init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Beans keyed by class; putBean with a class already present replaces the earlier bean, and
     * getBean for an unknown class returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current while init_ runs, so that registerOnViewChangedListener
        // attaches this activity to its own notifier rather than to whichever notifier was current
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent onCreate so zoneModel and zoneSelection are already filled when
        // ZoneSelectionActivity.onCreate checks them; otherwise even a valid launch would fail its
        // null check.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current on entry, so other components see it again.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which runs onViewChanged, so views are bound
        // only after the parent onCreate has returned.
        setContentView(no.syrorix.mobillett.R.layout.zone_map_selection_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of the wrong type fails at the cast in onViewChanged, not
        // here.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        securityPrefs = new SecurityPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        zoneAdapter = ZoneAdapter_.getInstance_(this, null);
        // Extras are read before saved state, so on a recreated activity the saved zoneSelection
        // overrides the intent's one, and isSearching comes only from saved state.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the view is attached, so onViewChanged runs
        // again and reassigns every view field whenever the layout is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Starting point for callers: chain the extra setters on the returned builder, then start it.
     */
    public static ZoneMapSelectionActivity_.IntentBuilder_ intent(Context context) {
        return new ZoneMapSelectionActivity_.IntentBuilder_(context);
    }

    public static ZoneMapSelectionActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ZoneMapSelectionActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T > T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null when the layout lacks a view, and the fields are assigned as found.
        progressOverlay = ((ProgressOverlayView) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.progress_overlay));
        root = ((View) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.zone_main_view));
        mapErrorView = ((ViewGroup) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.map_error_view));
        mapErrorButton = ((Button) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.map_error_button));
        searchView = ((ZoneSearchView) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.zone_list_search_view));
        searchList = ((RecyclerView) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.zone_search_list));
        mapFooter = ((ZoneMapFooter) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.zone_map_footer));
        doneButton = ((FloatingActionButton) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.done));
        View myLocation = hasViews.internalFindViewById(no.syrorix.mobillett.R.id.my_location);
        // Listeners are attached only when the view exists, so a layout without the done or
        // location button does not crash here.
        if (doneButton!= null) {
            doneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ZoneMapSelectionActivity_.this.onZoneSelectionDone();
                }

            }
            );
        }
        if (myLocation!= null) {
            myLocation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ZoneMapSelectionActivity_.this.zoomToUserWithPermissionCheck();
                }

            }
            );
        }
        // Looked up in the support fragment manager, so the map fragment must be declared in the
        // layout set in onCreate.
        supportMapFragment = ((SupportMapFragment) findSupportFragmentById(no.syrorix.mobillett.R.id.zone_map_fragment));
        // Called last, once every view field and the map fragment are assigned, so init() can use
        // them.
        init();
    }

    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        // Only keys present in the intent overwrite their fields; a missing key leaves the current
        // value, and an intent with no extras leaves every field untouched.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ZONE_SELECTION_EXTRA)) {
                zoneSelection = ((ZoneSelection) extras_.getSerializable(ZONE_SELECTION_EXTRA));
            }
            if (extras_.containsKey(ZONE_MODEL_EXTRA)) {
                zoneModel = ((ZoneModel) extras_.getSerializable(ZONE_MODEL_EXTRA));
            }
            if (extras_.containsKey(USE_MAP_EXTRA)) {
                useMap = extras_.getBoolean(USE_MAP_EXTRA);
            }
            if (extras_.containsKey(USE_RELATION_FILTERING_EXTRA)) {
                useRelationFiltering = extras_.getBoolean(USE_RELATION_FILTERING_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras keeps the fields in step with the replacing intent; saved state is not
        // applied again.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read in restoreSavedInstanceState_.
        savedInstanceState.putSerializable("zoneSelection", zoneSelection);
        savedInstanceState.putBoolean("isSearching", isSearching);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first launch has no saved state, so the injected values stay.
        if (savedInstanceState == null) {
            return ;
        }
        // Overwrites zoneSelection even when the saved value is null; in that case
        // ZoneSelectionActivity.onCreate then creates a fresh selection.
        zoneSelection = ((ZoneSelection) savedInstanceState.getSerializable("zoneSelection"));
        isSearching = savedInstanceState.getBoolean("isSearching");
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ZoneMapSelectionActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; in startForResult it decides whether the fragment
         * launches the activity so the result is delivered to it.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ZoneMapSelectionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context.
            super(fragment.getActivity(), ZoneMapSelectionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three paths: through the fragment; through the activity, passing the last options;
            // or, when the context is not an Activity, a plain start that ignores requestCode and
            // returns no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if ((context)instanceof Activity) {
                    Activity activity = ((Activity)(context));
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ZoneMapSelectionActivity_.IntentBuilder_ zoneSelection(ZoneSelection zoneSelection) {
            return super.extra(ZONE_SELECTION_EXTRA, zoneSelection);
        }

        public ZoneMapSelectionActivity_.IntentBuilder_ zoneModel(ZoneModel zoneModel) {
            return super.extra(ZONE_MODEL_EXTRA, zoneModel);
        }

        public ZoneMapSelectionActivity_.IntentBuilder_ useMap(boolean useMap) {
            return super.extra(USE_MAP_EXTRA, useMap);
        }

        public ZoneMapSelectionActivity_.IntentBuilder_ useRelationFiltering(boolean useRelationFiltering) {
            return super.extra(USE_RELATION_FILTERING_EXTRA, useRelationFiltering);
        }

    }

}

/*
 * Prepares CityZoneListActivity before its views exist. It creates the security preferences and
 * the API and zone adapter instances, reads the zone selection and zone model from the launching
 * intent, and restores saved state. It then inflates the layout, binds the progress overlay, the
 * list and the done button, and calls init(), which starts the zone download. An IntentBuilder_
 * stores the selection and model under the same keys that are read back here.
 */
package no.syrorix.mobillett.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.adapter.ZoneAdapter_;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.model.ZoneModel;
import no.syrorix.mobillett.model.ZoneSelection;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CityZoneListActivity_ extends CityZoneListActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * Extra keys shared by the builder setters and injectExtras_; changing one side alone would
     * leave the fields unset.
     */
    public static final String ZONE_MODEL_EXTRA = "zoneModel";
    public static final String ZONE_SELECTION_EXTRA = "no.syrorix.mobillett.model.ZoneSelection.extra.ZONE_SELECTION";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        // These are assigned before super.onCreate, so they already exist while the parent's
        // onCreate runs.
        securityPrefs = new SecurityPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The null second argument means the instances are not tied to a fragment, only to this
        // activity context.
        api = API_.getInstance_(this, null);
        adapter = ZoneAdapter_.getInstance_(this, null);
        // Intent extras are read before saved state, so on recreation the saved zoneSelection
        // overrides the intent's copy and keeps what the user had picked.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    @Override
    @SuppressLint({
        "MissingSuperCall"
    })
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as elsewhere: init_ registers on this instance's notifier, and the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout fires onViewChanged, which binds the views and then calls init().
        setContentView(no.syrorix.mobillett.R.layout.city_zone_list_activity);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T instance) {
        beans_.put(beanClass, instance);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressOverlay = ((ProgressOverlayView) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.progress_overlay));
        zoneListView = ((RecyclerView) hasViews.internalFindViewById(no.syrorix.mobillett.R.id.simple_zone_list_view));
        View view_done = hasViews.internalFindViewById(no.syrorix.mobillett.R.id.done);
        if (view_done!= null) {
            view_done.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The done button ends the selection with whatever zoneSelection holds at that
                    // moment.
                    CityZoneListActivity_.this.onZoneSelectionDone();
                }

            }
            );
        }
        // Called last, because init() uses zoneListView and the adapter.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // An absent key leaves the field unchanged, while a key whose value is null sets the field
        // to null.
        if (extras_!= null) {
            if (extras_.containsKey(ZONE_SELECTION_EXTRA)) {
                zoneSelection = ((ZoneSelection) extras_.getSerializable(ZONE_SELECTION_EXTRA));
            }
            if (extras_.containsKey(ZONE_MODEL_EXTRA)) {
                zoneModel = ((ZoneModel) extras_.getSerializable(ZONE_MODEL_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent is read again, so its extras overwrite zoneSelection and zoneModel.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // zoneModel is not saved here; after recreation it comes back from the intent extras
        // instead.
        outState.putSerializable("zoneSelection", zoneSelection);
        outState.putBoolean("isSearching", isSearching);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        zoneSelection = ((ZoneSelection) savedInstanceState.getSerializable("zoneSelection"));
        // Runs only when a bundle exists, that is, on recreation.
        isSearching = savedInstanceState.getBoolean("isSearching");
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, CityZoneListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CityZoneListActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results go to the fragment if there is one, otherwise to an Activity context; any
            // other context starts the screen without a result.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Puts the selection under the key that injectExtras_ reads.
         */
        public CityZoneListActivity_.IntentBuilder_ zoneSelection(ZoneSelection zoneSelection) {
            return super.extra(ZONE_SELECTION_EXTRA, zoneSelection);
        }

        public CityZoneListActivity_.IntentBuilder_ zoneModel(ZoneModel zoneModel) {
            return super.extra(ZONE_MODEL_EXTRA, zoneModel);
        }

    }

}

/*
 * Runs the realtime departure screen by filling in the fields of RealtimeActivity before and after
 * its layout is set. Before the base onCreate it registers itself for view changes and sets the
 * preferences, the two APIs, the departure adapter and the quay from the intent extras. Setting
 * the content view then calls onViewChanged, which finds the departure list and calls init. It
 * also inflates the favorite menu, sends its clicks to onFavoriteAddButtonClick, keeps a map of
 * beans by class, and offers IntentBuilder_ to start the screen with a quay.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.RealtimeDepartureAdapter_;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.api.RealtimeApi_;
import no.syrorix.mobillett.model.Quay;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RealtimeActivity_ extends RealtimeActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static final String QUAY_EXTRA = "quay";

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made the current one only while init_ and the base onCreate
        // run, so the listener registered in init_ lands on it; the previous notifier is put back
        // right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last, once every field is in place: this call notifies the listener, so
        // onViewChanged, and with it init, runs here.
        setContentView(R.layout.activity_departure);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate, so these fields and quay are already set when the base onCreate
     * runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        securityPrefs = new SecurityPreferences_(this);
        api = API_.getInstance_(this, null);
        realtimeApi = RealtimeApi_.getInstance_(this, null);
        realtimeAdapter = RealtimeDepartureAdapter_.getInstance_(this, null);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change notifies again, so realtimeList is looked up anew and init runs
        // again.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_realtime_activity, menu);
        // The favorite item is kept for later use, and the base class still decides whether the
        // menu is shown.
        favoriteToggleButton = menu.findItem(R.id.action_favorite);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Favorite clicks are consumed here by returning true; any other item goes to the base
        // class.
        if (item.getItemId() == R.id.action_favorite) {
            onFavoriteAddButtonClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras, or without the quay key, quay keeps its current value.
        if (extras_!= null) {
            if (extras_.containsKey(QUAY_EXTRA)) {
                quay = ((Quay) extras_.getSerializable(QUAY_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again lets a new intent's quay replace the old one; an intent without
        // that key leaves the old quay in place.
        injectExtras_();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; returns null when no bean was put for the class.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        // A second put for the same class replaces the first.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // When the layout has no realtimeList the cast passes null through, and init runs only
        // after the field is set.
        realtimeList = ((RecyclerView) hasViews.internalFindViewById(R.id.realtimeList));
        init();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RealtimeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RealtimeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts the screen itself, so the result returns to it. Otherwise an
            // Activity context gets the result, and any other context starts the screen without
            // one, since it cannot receive a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ quay(Quay quay) {
            // Stored under QUAY_EXTRA, the key that injectExtras_ reads back.
            return ((IntentBuilder_) super.extra(QUAY_EXTRA, quay));
        }

    }

}

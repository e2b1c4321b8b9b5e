/*
 * Connects SubMenuSelectionActivity to the AndroidAnnotations runtime. onCreate fills the beans
 * and the menuPoint extra first. Then setContentView fires the view notifier, whose onViewChanged
 * finds the list view and calls afterViews. IntentBuilder_ starts the screen with a menuPoint
 * extra, from a context or from a support fragment, so the caller can receive the result.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.adapter.SubMenuAdapter_;
import no.syrorix.mobillett.model.MenuPoint;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubMenuSelectionActivity_ extends SubMenuSelectionActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The builder writes this key and injectExtras_ reads it. It is separate from
     * SUB_MENU_POINT_EXTRA, which carries the result.
     */
    public static final String MENU_POINT_EXTRA = "menuPoint";

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in around init_ and super.onCreate, so the listener
        // registered in init_ attaches to it. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so afterViews runs only after the beans, the extras and
        // super.onCreate are in place.
        setContentView(R.layout.sub_menu_selection_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        securityPrefs = new SecurityPreferences_(this);
        api = API_.getInstance_(this, null);
        adapter = SubMenuAdapter_.getInstance_(this, null);
        // This runs before setContentView, so menuPoint is already set when afterViews reads it.
        injectExtras_();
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

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras or without the key, menuPoint keeps its earlier value, which is null on a
        // fresh screen.
        if (extras_!= null) {
            if (extras_.containsKey(MENU_POINT_EXTRA)) {
                menuPoint = ((MenuPoint) extras_.getSerializable(MENU_POINT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads the extra and replaces menuPoint only if the key is present. The
        // list is not rebuilt here.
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
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout's R.id.list_view must be a RecyclerView, or this cast throws
        // ClassCastException.
        listView = ((RecyclerView) hasViews.internalFindViewById(R.id.list_view));
        afterViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SubMenuSelectionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The intent is built on the fragment's activity, and the fragment is kept so the
            // result is delivered to it.
            super(fragment.getActivity(), SubMenuSelectionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment is tried first, then an Activity context using lastOptions. Any other
            // context gets a plain startActivity, and no result comes back.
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

        public IntentBuilder_ menuPoint(MenuPoint menuPoint) {
            // The cast keeps the builder's own type, so calls can be chained.
            return ((IntentBuilder_) super.extra(MENU_POINT_EXTRA, menuPoint));
        }

    }

}

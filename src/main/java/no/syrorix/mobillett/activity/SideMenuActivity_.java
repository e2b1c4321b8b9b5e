/*
 * Extends SideMenuActivity with the AndroidAnnotations view and intent plumbing. onCreate runs
 * init_ under this class's own notifier to register the view listener and supply the preferences
 * and API instance. It then calls super.onCreate and sets the side menu layout, which binds the
 * drawer, both navigation views and the force-update view before afterViews runs. Results for
 * REQUEST_REGISTER and AutomatFragment.REQUEST_EXTERNAL_PAYMENT go to onRegisterResult and
 * onPaymentResult. The screen reads no extras and saves no instance state.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.fragments.AutomatFragment;
import no.syrorix.mobillett.prefs.SecurityPreferences_;
import no.syrorix.mobillett.view.FavoritesNavigationView;
import no.syrorix.mobillett.view.ForceUpdateView;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SideMenuActivity_ extends SideMenuActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Receives the listener registered in init_ and calls it after each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bean store keyed by class, and empty unless putBean is called.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored right after super.onCreate, so only registrations made
        // in init_ land on this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, so navigation (or the force-update notice) starts as soon as the
        // layout exists.
        setContentView(R.layout.side_menu_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        securityPrefs = new SecurityPreferences_(this);
        // Both fields are set before super.onCreate, so they are usable from the base class's
        // onCreate onwards.
        api = API_.getInstance_(this, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change binds the views again and reruns afterViews, which adds the
        // menu-point items again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; null for a class never stored.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four views must be found before afterViews, which registers the drawer toggle and
        // navigates right away.
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        navigationView = ((NavigationView) hasViews.internalFindViewById(R.id.side_menu_navigation_view));
        favoritesNavigationView = ((FavoritesNavigationView) hasViews.internalFindViewById(R.id.favorites_navigation_view));
        forceUpdateView = ((ForceUpdateView) hasViews.internalFindViewById(R.id.force_update_view));
        // Runs after the fields above are bound.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super comes first so the base activity, and any fragment that started the request, sees
        // the result as well.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0, used when a screen starts registration through this activity.
            case REQUEST_REGISTER:
                onRegisterResult(resultCode);
                break;
            // A Java switch rejects duplicate labels, so this code differs from REQUEST_REGISTER.
            case AutomatFragment.REQUEST_EXTERNAL_PAYMENT:
                onPaymentResult(resultCode);
                break;
        }
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SideMenuActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment is kept so startForResult can return the result to it instead of to its
            // activity.
            super(fragment.getActivity(), SideMenuActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With no fragment and a non-Activity context, the screen starts without any result
            // coming back.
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

    }

}

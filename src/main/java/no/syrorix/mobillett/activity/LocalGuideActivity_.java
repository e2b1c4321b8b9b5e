/*
 * Starts the local guide screen and binds its list view before its setup runs. onCreate swaps in
 * this instance's notifier so that init_ can register the activity as a view listener and fetch
 * the shared LocalGuideAdapter_ instance. It then runs the base onCreate, restores the previous
 * notifier and sets the layout. Every setContentView overload notifies the listener, so
 * onViewChanged looks up the list view and then calls init, which means the adapter must be set
 * before the first layout. The static intent methods and IntentBuilder_ build and launch intents
 * for this class from a context or a support fragment.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.LocalGuideAdapter_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalGuideActivity_ extends LocalGuideActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; the listener registered in init_ is attached here while it
     * is the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store for the BeanHolder interface, keyed by class; a second put for the same class
     * replaces the first bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier must be this instance's while init_ runs, and is put back after the
        // base onCreate so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the list and runs init.
        setContentView(no.syrorix.mobillett.R.layout.local_guide_activity);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before super.onCreate, so the adapter exists by the time init runs after the
        // layout is set.
        adapter = LocalGuideAdapter_.getInstance_(this, null);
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

    public static LocalGuideActivity_.IntentBuilder_ intent(Context context) {
        return new LocalGuideActivity_.IntentBuilder_(context);
    }

    public static LocalGuideActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LocalGuideActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        localGuideList = hasViews.internalFindViewById(R.id.local_guide_list);
        // init runs after every layout change, each time with the freshly bound list.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LocalGuideActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; its presence picks the fragment launch path.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LocalGuideActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LocalGuideActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch sends the result to that fragment. An Activity context gets it
            // through ActivityCompat with any stored options. Any other context cannot receive a
            // result, so the request code is dropped and the activity is started plainly.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

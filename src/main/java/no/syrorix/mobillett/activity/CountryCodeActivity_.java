/*
 * Concrete subclass of CountryCodeActivity that creates its collaborators, sets the layout, looks
 * up its views and attaches a retry click to the empty view, then calls init. onCreate runs init_
 * while its own OnViewChangedNotifier is installed, so the listener registration lands there. The
 * setContentView call at the end fires notifyViewChanged, which calls onViewChanged and so init.
 * The static intent methods return a builder that starts this screen from a Context or a support
 * Fragment.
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
import no.syrorix.mobillett.adapter.CountryCodeAdapter_;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CountryCodeActivity_
    extends CountryCodeActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Per-instance bean map backing getBean and putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers makes the registerOnViewChangedListener call inside init_ attach to
        // this instance's notifier; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must come after init_: the onViewChanged it triggers calls init, which uses the adapter
        // assigned in init_.
        setContentView(R.layout.country_code_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        securityPrefs = new SecurityPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        adapter = CountryCodeAdapter_.getInstance_(this, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so the views are looked up again and init runs
        // again whenever the content view is replaced.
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

    public static CountryCodeActivity_.IntentBuilder_ intent(Context context) {
        return new CountryCodeActivity_.IntentBuilder_(context);
    }

    public static CountryCodeActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CountryCodeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; a class never passed to putBean yields null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = hasViews.internalFindViewById(R.id.country_code_list_view);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        emptyView = hasViews.internalFindViewById(R.id.empty_view);
        // Tapping the empty view restarts the download, which is how the user retries after a
        // failed request or an empty result.
        if (emptyView!= null) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CountryCodeActivity_.this.downloadCountryCodes();
                }
            });
        }
        // Called last so that init sees the view fields, provided the layout contains those ids.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CountryCodeActivity_.IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, CountryCodeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CountryCodeActivity_.class);
            this.fragment = fragment;
        }

        /**
         * Picks the launcher by origin: a fragment receives the result itself, an Activity context
         * gets it through ActivityCompat with any options, and any other context just starts the
         * screen with no result delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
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

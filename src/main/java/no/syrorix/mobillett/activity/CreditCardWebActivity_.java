/*
 * Extends CreditCardWebActivity to fill its dependencies and views around the base onCreate. init_
 * runs first, registering this activity with its own view notifier and setting api. setContentView
 * then inflates the layout and fires onViewChanged, which looks up progressOverlay and webView and
 * only then calls afterViews. The nested IntentBuilder_ starts the activity from a Context or a
 * support Fragment.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreditCardWebActivity_
    extends CreditCardWebActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's listeners; each setContentView override fires it, so view lookups only
     * run once a layout is attached.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for getBean/putBean, keyed by class, so at most one bean is held per class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so registerOnViewChangedListener in init_
        // attaches to it; the earlier notifier is put back afterwards so later registrations go to
        // the notifier they expect.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so api is already set when the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below then fires onViewChanged,
        // which binds the views and calls afterViews.
        setContentView(R.layout.external_payment_web_view_activity);
    }

    /**
     * Unchecked cast: asking for the wrong view type fails with a ClassCastException only where
     * the result is used.
     */
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.api = API_.getInstance_(this, null);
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

    public static CreditCardWebActivity_.IntentBuilder_ intent(Context context) {
        return new CreditCardWebActivity_.IntentBuilder_(context);
    }

    public static CreditCardWebActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CreditCardWebActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        this.progressOverlay = ((ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_overlay));
        this.webView = ((WebView) hasViews.internalFindViewById(R.id.external_payment_web_view));
        // Runs after both view fields are assigned, so afterViews can use them.
        afterViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CreditCardWebActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CreditCardWebActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CreditCardWebActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

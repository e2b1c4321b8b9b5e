/*
 * Runs the payment channel screen with its dependencies wired in before use. onCreate installs
 * this instance's notifier, and init_ creates the security preferences, registers the activity for
 * view changes and fetches the API and PaymentOptionsAdapter_ instances. Only then does the base
 * onCreate run, after which the previous notifier is restored and the layout is set. Setting any
 * layout calls onViewChanged, which binds the channel list and calls init, so init sees a ready
 * adapter, list and application. IntentBuilder_ launches the screen from a context or a support
 * fragment.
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
import no.syrorix.mobillett.adapter.PaymentOptionsAdapter_;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("unchecked")
public final class PaymentChannelSelectionActivity_
        extends PaymentChannelSelectionActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity; the view listener registered during init_ is held here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so registerOnViewChangedListener in init_ targets this instance; the old
        // notifier is restored right after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the base onCreate, so app and prefs are ready when onViewChanged
        // calls init.
        setContentView(R.layout.payment_channel_selection_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // securityPrefs must exist before onResume, where the base class migrates the purchase
        // code.
        securityPrefs = new SecurityPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = API_.getInstance_(this, null);
        paymentChannelAdapter = PaymentOptionsAdapter_.getInstance_(this, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so replacing the layout rebinds the list and runs init again,
        // repeating the whole list setup including adding a divider decoration.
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

    public static PaymentChannelSelectionActivity_.IntentBuilder_ intent(Context context) {
        return new PaymentChannelSelectionActivity_.IntentBuilder_(context);
    }

    public static PaymentChannelSelectionActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PaymentChannelSelectionActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put; the cast is unchecked.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        paymentChannelList = hasViews.internalFindViewById(R.id.payment_channels_list);
        init();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<PaymentChannelSelectionActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PaymentChannelSelectionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PaymentChannelSelectionActivity_.class);
            this.fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment path delivers the result to the fragment. Otherwise an Activity context
            // receives it, and any other context starts the screen with no result.
            if (fragmentSupport_ != null) {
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

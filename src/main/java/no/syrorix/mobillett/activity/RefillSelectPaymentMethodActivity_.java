/*
 * Subclass of RefillSelectPaymentMethodActivity that injects the parent's fields, views and amount
 * extra, then hands control back to the parent's code. onCreate builds the preferences, API and
 * adapter and reads the extras before the parent's onCreate runs, and only then sets the layout.
 * Setting the layout fires onViewChanged, which binds the three views and calls afterViews.
 * onActivityResult routes the external payment result to the parent's handler, and the nested
 * IntentBuilder_ starts this screen with an amount.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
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

public final class RefillSelectPaymentMethodActivity_ extends RefillSelectPaymentMethodActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String AMOUNT_EXTRA = "amount";
    /**
     * Holds the listener that init_ registers. Every setContentView override fires it, so the
     * views are bound again whenever the content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class. Putting the same class twice replaces the earlier bean, and getBean
     * returns null for a class never put.
     */
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ adds to whichever notifier is installed at the
        // time, so this instance's notifier is swapped in first. The previous notifier is put back
        // once super.onCreate returns, so later registrations are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the parent's onCreate sees injected fields
        // but unbound views. This call is what binds the views and calls afterViews.
        setContentView(R.layout.refill_select_payment_method_activity);
    }

    @Override
    public<T extends android.view.View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        this.securityPrefs = new SecurityPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.api = API_.getInstance_(this, null);
        this.adapter = PaymentOptionsAdapter_.getInstance_(this, null);
        // Extras are read last. If the intent has no amount extra, amount keeps whatever value it
        // already had.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public<T extends Object> T getBean(Class<T> clazz) {
        // The cast is unchecked. A bean put under a class it does not match would only fail where
        // the caller uses the result.
        return (T) beans_.get(clazz);
    }

    public<T extends Object> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        amountView = ((TextView) hasViews.internalFindViewById(R.id.refill_amount));
        progressOverlay = ((ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_overlay));
        paymentOptionsListView = ((RecyclerView) hasViews.internalFindViewById(R.id.list_view));
        // afterViews runs only after all three fields are assigned. A field is null if the layout
        // lacks its id.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(AMOUNT_EXTRA)) {
                this.amount = ((double) extras_.getDouble(AMOUNT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so that amount follows the intent just set.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // REQUEST_EXTERNAL_PAYMENT must match the code the parent uses when it starts the
            // external payment. A result under any other code is ignored here.
            case REQUEST_EXTERNAL_PAYMENT:
                onExternalPaymentResult(resultCode);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RefillSelectPaymentMethodActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RefillSelectPaymentMethodActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RefillSelectPaymentMethodActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result goes to that fragment. With an Activity context, it goes
            // to that activity along with any stored options. A plain Context cannot receive
            // results, so the screen is started normally and the request code is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }


        public RefillSelectPaymentMethodActivity_.IntentBuilder_ amount(double amount) {
            // Stores the amount under the key injectExtras_ reads, so amount(250.0) leaves the
            // field at 250.0 once the screen is created.
            return super.extra(AMOUNT_EXTRA, amount);
        }

    }

}

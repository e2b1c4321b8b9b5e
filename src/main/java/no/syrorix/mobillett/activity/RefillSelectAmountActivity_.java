/*
 * Builds the refill amount screen on top of RefillSelectAmountActivity by setting its fields and
 * wiring its views and results. Before the base onCreate it registers for view changes and sets
 * the preferences, the API and the list adapter. Setting the layout then calls onViewChanged,
 * which finds the amount list, links the custom amount button to onCustomAmountClick and calls
 * afterViews. Results for REQUEST_PAYMENT_METHOD go to onPaymentMethodResult, and IntentBuilder_
 * starts the screen from a context or a fragment.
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
import no.syrorix.mobillett.adapter.SingleLineItemAdapter_;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RefillSelectAmountActivity_ extends RefillSelectAmountActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for init_ and the base onCreate, so the listener
        // registered in init_ lands on this activity's notifier; the previous one is restored
        // after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Last step: this notifies the listener, so the views are wired and afterViews runs only
        // after every field is set.
        setContentView(R.layout.refill_select_amount_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        securityPrefs = new SecurityPreferences_(this);
        api = API_.getInstance_(this, null);
        adapter = SingleLineItemAdapter_.getInstance_(this, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change runs onViewChanged again, and with it afterViews.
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
        // Returns null when no bean was put for the class.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        amountListView = ((RecyclerView) hasViews.internalFindViewById(R.id.list_view));
        View view_custom_amount_button = hasViews.internalFindViewById(R.id.custom_amount_button);
        // The button is optional: without it in the layout, only the listed amounts can be picked.
        if (view_custom_amount_button != null) {
            view_custom_amount_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RefillSelectAmountActivity_.this.onCustomAmountClick();
                }
            });
        }
        // Runs after amountListView is set, since afterViews attaches the adapter to it.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the payment method request is handled here; other request codes reach the base
        // class alone.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PAYMENT_METHOD:
                onPaymentMethodResult(resultCode);
                break;
        }
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RefillSelectAmountActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RefillSelectAmountActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result itself and an Activity context gets it too; any other
            // context starts the screen without a result, since it cannot receive one.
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

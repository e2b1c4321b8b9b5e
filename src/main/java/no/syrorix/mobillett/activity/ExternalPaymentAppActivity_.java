/*
 * Extends ExternalPaymentAppActivity to supply its api, extras, saved state and button clicks.
 * init_ runs before the base onCreate: it registers for view changes, sets api, reads the intent
 * extras and then the saved state. setContentView inflates the layout and fires onViewChanged,
 * which wires the cancel and retry buttons. setIntent reads the extras again for each new intent,
 * and IntentBuilder_ writes them under the same keys.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.model.TicketOrderResponse;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExternalPaymentAppActivity_
    extends ExternalPaymentAppActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These key strings match the literals used in injectExtras_, onSaveInstanceState and the
     * builder.
     */
    public final static String TICKET_ORDER_RESPONSE_EXTRA = "ticketOrderResponse";
    public final static String AUTO_START_PAYMENT_EXTRA = "autoStartPayment";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Saved state is read after the extras, so after recreation the saved values take priority
        // over those in the starting intent.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged through the override below, which attaches the button listeners.
        setContentView(R.layout.external_payment_app_activity);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.api = API_.getInstance_(this, null);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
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

    public static ExternalPaymentAppActivity_.IntentBuilder_ intent(Context context) {
        return new ExternalPaymentAppActivity_.IntentBuilder_(context);
    }

    public static ExternalPaymentAppActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ExternalPaymentAppActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        this.cancelButton = ((Button) hasViews.internalFindViewById(R.id.button_cancel));
        View view_button_retry = hasViews.internalFindViewById(R.id.button_retry);
        // Each button is wired only if the layout has it, so a layout without one does not fail.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ExternalPaymentAppActivity_.this.onCancelButtonClick();
                }
            });
        }
        if (view_button_retry!= null) {
            view_button_retry.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ExternalPaymentAppActivity_.this.onRetryButtonClick();
                }
            });
        }
    }

    /**
     * A field is only overwritten when its key is present; a deeplink intent with no extras leaves
     * the current order and flag as they are.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ticketOrderResponse")) {
                this.ticketOrderResponse = ((TicketOrderResponse) extras_.getSerializable("ticketOrderResponse"));
            }
            if (extras_.containsKey("autoStartPayment")) {
                // A present key with a non-boolean value reads as false.
                this.autoStartPayment = extras_.getBoolean("autoStartPayment", false);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All three flags are saved so that a recreated activity neither relaunches the payment
        // app nor captures twice.
        outState.putSerializable("ticketOrderResponse", this.ticketOrderResponse);
        outState.putBoolean("autoStartPayment", this.autoStartPayment);
        outState.putBoolean("isCaptureStarted", this.isCaptureStarted);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a first launch, when the extras alone set the fields.
        if (savedInstanceState == null) {
            return;
        }
        this.ticketOrderResponse = ((TicketOrderResponse) savedInstanceState.getSerializable("ticketOrderResponse"));
        this.autoStartPayment = savedInstanceState.getBoolean("autoStartPayment");
        // A missing key reads as false.
        this.isCaptureStarted = savedInstanceState.getBoolean("isCaptureStarted");
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ExternalPaymentAppActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ExternalPaymentAppActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ExternalPaymentAppActivity_.class);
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

        /**
         * Stored under the same key that injectExtras_ reads, so TicketOrderResponse must be
         * Serializable.
         */
        public ExternalPaymentAppActivity_.IntentBuilder_ ticketOrderResponse(TicketOrderResponse ticketOrderResponse) {
            return super.extra("ticketOrderResponse", ticketOrderResponse);
        }

        public ExternalPaymentAppActivity_.IntentBuilder_ autoStartPayment(boolean autoStartPayment) {
            return super.extra("autoStartPayment", autoStartPayment);
        }
    }

}

/*
 * Extends SendTicketActivity and uses the AndroidAnnotations API types to fill in its fields. It
 * supplies the preferences, the API instance and the ticketId extra, restores the saved country
 * code, and binds the views and the send button. onCreate makes this class's notifier current
 * while init_ registers the view listener and injects extras and state, then calls super.onCreate
 * and restores the previous notifier. Finally it sets the layout, which triggers onViewChanged and
 * thus afterViews, so afterViews runs only after the extras and views are in place. Country-code
 * results are unpacked and passed to onCountryCodeResult, and IntentBuilder_ starts this screen
 * with the ticket id.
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
import no.syrorix.mobillett.prefs.SecurityPreferences_;
import no.syrorix.mobillett.view.PhoneNumberView;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendTicketActivity_ extends SendTicketActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered in init_ and fires them on every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Key under which IntentBuilder_.ticketId writes and injectExtras_ reads the ticket id.
     */
    public static final String TICKET_ID_EXTRA = "ticketId";

    /**
     * Per-activity bean store; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current one only for init_ and super.onCreate, so
        // registerOnViewChangedListener attaches here and any earlier notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds views and then calls afterViews.
        setContentView(R.layout.send_ticket_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        securityPrefs = new SecurityPreferences_(this);
        api = API_.getInstance_(this, null);
        // Extras and saved state are applied before super.onCreate, so ticketId and countryCode
        // are set before any subclass code runs.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set, so a second setContentView binds the
        // views again and runs afterViews again.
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
        if (extras_!= null) {
            // A missing key leaves ticketId unchanged: null on the first create, or the earlier
            // value after setIntent.
            if (extras_.containsKey(TICKET_ID_EXTRA)) {
                ticketId = extras_.getString(TICKET_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent that carries the key replaces ticketId, and one without the key keeps the
        // old id.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only countryCode is saved; ticketId is read from the intent again on recreation.
        outState.putString("countryCode", countryCode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle on first launch leaves countryCode at its field value.
        if (savedInstanceState == null) {
            return ;
        }
        countryCode = savedInstanceState.getString("countryCode");
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast of whatever was stored for the class.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout yields null, and the send click is wired only when the
        // button exists.
        phoneNumberView = ((PhoneNumberView) hasViews.internalFindViewById(R.id.phone_number_view));
        sendButton = ((Button) hasViews.internalFindViewById(R.id.send_button));
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SendTicketActivity_.this.onSendClick();
                }
            });
        }
        // Called last, after both view fields are bound.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_COUNTRY_CODE:
                // Missing result data or extras become an empty Bundle, so getInt falls back to 0.
                // For example, a cancelled pick with null data calls
                // onCountryCodeResult(resultCode, 0).
                onCountryCodeResult(resultCode, (((data == null)||(data.getExtras() == null))?new Bundle():data.getExtras()).getInt(CountryCodeActivity.COUNTRY_CODE_EXTRA_NAME));
                break;
        }
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SendTicketActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as context but keeps the fragment, so a result started
            // from it comes back to the fragment.
            super(fragment.getActivity(), SendTicketActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment is tried first, then an Activity context with lastOptions. Any other
            // context only gets startActivity, which cannot return a result to the caller.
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

        public IntentBuilder_ ticketId(String ticketId) {
            // Stores the id under TICKET_ID_EXTRA for injectExtras_ to pick up.
            return ((IntentBuilder_) super.extra(TICKET_ID_EXTRA, ticketId));
        }

    }

}

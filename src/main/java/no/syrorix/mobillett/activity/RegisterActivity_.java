/*
 * Subclass of RegisterActivity that injects its fields, views, click handler and extras, and keeps
 * the country code across recreation. onCreate installs this instance's view notifier, creates the
 * preferences and API, and reads the extras and then the saved state. It then runs the parent's
 * onCreate and sets the layout. Setting the layout fires onViewChanged, which binds the views and
 * the register button and then calls the parent's init. onActivityResult unpacks the country
 * picker's result for onCountryCodeResult, and IntentBuilder_ starts the screen with the country
 * code and mobile number.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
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

public final class RegisterActivity_
    extends RegisterActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Also used as the saved-state key for the country code.
     */
    public final static String COUNTRY_CODE_EXTRA = "countryCode";
    public final static String MOBILE_NUMBER_EXTRA = "mobileNumber";
    /**
     * The picker's result is read as an int under this key.
     */
    public final static String COUNTRY_CODE_EXTRA_NAME_EXTRA = "country_code_extra_name";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so that the listener registered in init_ lands on this instance's notifier.
        // The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate, so binding the views and running init happen with all fields
        // already injected.
        setContentView(R.layout.register_activity);
    }

    @Override
    public<T extends android.view.View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        this.securityPrefs = new SecurityPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.api = API_.getInstance_(this, null);
        injectExtras_();
        // Saved state is read after the extras, so it wins. If the intent carries "47" and the
        // user had picked "46" before a rotation, countryCode is "46" again.
        restoreSavedInstanceState_(savedInstanceState);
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
        // The cast is unchecked, and getBean returns null for a class that was never put.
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
        phoneNumberView = ((PhoneNumberView) hasViews.internalFindViewById(R.id.phone_number_view));
        privacyPolicyView = ((TextView) hasViews.internalFindViewById(R.id.privacy_policy_text));
        progressOverlay = ((ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_overlay));
        View view_fetch_key_button = hasViews.internalFindViewById(R.id.fetch_key_button);
        // Without a fetch_key_button in the layout, no click handler is set, but init still runs.
        if (view_fetch_key_button!= null) {
            view_fetch_key_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRegisterButtonClick();
                }

            });
        }
        // The parent's init runs only after every view field is assigned.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(COUNTRY_CODE_EXTRA)) {
                this.countryCode = extras_.getString(COUNTRY_CODE_EXTRA);
            }
            if (extras_.containsKey(MOBILE_NUMBER_EXTRA)) {
                this.mobileNumber = extras_.getString(MOBILE_NUMBER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the country code is saved. The mobile number comes back from the intent extras, so
        // an edit the user made is not restored into the field.
        savedInstanceState.putString(COUNTRY_CODE_EXTRA, countryCode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // The key is always written on save, but may hold null. In that case countryCode is null
        // even if the intent carried one.
        this.countryCode = savedInstanceState.getString(COUNTRY_CODE_EXTRA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_COUNTRY_CODE:
                // With no data or no extras, an empty Bundle is used, and getInt returns 0. That
                // result is only acted on when resultCode is RESULT_OK.
                onCountryCodeResult(resultCode, ((data!= null && data.getExtras()!= null)?data.getExtras():new Bundle()).getInt(COUNTRY_CODE_EXTRA_NAME_EXTRA));
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegisterActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegisterActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RegisterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result goes to that fragment; with an Activity context, to that
            // activity. A plain Context cannot get results, so the screen is started without the
            // request code.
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


        public RegisterActivity_.IntentBuilder_ countryCode(String countryCode) {
            // Written under the key injectExtras_ reads, so countryCode("47") sets the field to
            // "47" on creation.
            return super.extra(COUNTRY_CODE_EXTRA, countryCode);
        }

        public RegisterActivity_.IntentBuilder_ mobileNumber(String mobileNumber) {
            // Matches MOBILE_NUMBER_EXTRA in injectExtras_, which fills the phone view through the
            // parent's init.
            return super.extra(MOBILE_NUMBER_EXTRA, mobileNumber);
        }

    }

}

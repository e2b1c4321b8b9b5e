/*
 * Extends RegisterPinActivity with the wiring that fills its fields: securityPrefs and api are
 * assigned, intent extras and saved state are copied into five fields, layout views are looked up,
 * and the next button is hooked to onNextButtonClick. onCreate does this setup before the base
 * onCreate and then sets the layout. Its setContentView notifies this object, so onViewChanged
 * binds the views and calls init. The same five keys name both intent extras and saved-state
 * entries, so IntentBuilder_, injectExtras_ and the save/restore pair all work on the same values.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.model.PinCodeChallengeResponse;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterPinActivity_ extends RegisterPinActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Each key is used for an intent extra and for the matching saved-state entry, so
   * IntentBuilder_, injectExtras_, onSaveInstanceState and restoreSavedInstanceState_ must all
   * agree on it.
   */
  public static final String PIN_CODE_CHALLENGE_RESPONSE_EXTRA = "pinCodeChallengeResponse";
  public static final String MOBILE_NUMBER_EXTRA = "mobileNumber";
  public static final String PIN_CODE_EXTRA = "pinCode";
  public static final String USER_CONSENTED_EXTRA = "userConsented";
  public static final String COUNTRY_CODE_EXTRA = "countryCode";
  /**
   * Per-instance notifier; onCreate makes it current while init_ registers this activity, so
   * view-change callbacks are delivered through it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Beans keyed by class for BeanHolder; putBean for a class already present replaces the entry.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swap in this activity's notifier so registerOnViewChangedListener in init_ attaches to it;
    // the previous notifier is put back right after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so securityPrefs, api and the extras fields are already set when
    // the base onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Set after the notifier is restored; the override below still notifies
    // onViewChangedNotifier_, which calls onViewChanged to bind the views.
    setContentView(R.layout.register_pin_activity);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView overload notifies, so replacing the layout looks up the view fields and
    // wires the next button again.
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
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  /**
   * Order matters: injectExtras_ runs before restoreSavedInstanceState_, so on re-creation the
   * saved values override the intent's. For example, a mobileNumber extra of A and a saved
   * mobileNumber of B leave B in the field.
   */
  private void init_(Bundle savedInstanceState) {
    securityPrefs = new SecurityPreferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    api = API_.getInstance_(this, null);
    injectExtras_();
    restoreSavedInstanceState_(savedInstanceState);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    // On first creation there is no saved state, so the fields keep what injectExtras_ set.
    if (savedInstanceState == null) {
      return ;
    }
    // onSaveInstanceState always writes all five keys, so each is present here; a string saved as
    // null comes back null.
    mobileNumber = savedInstanceState.getString(MOBILE_NUMBER_EXTRA);
    countryCode = savedInstanceState.getString(COUNTRY_CODE_EXTRA);
    pinCode = savedInstanceState.getString(PIN_CODE_EXTRA);
    // Stored with putSerializable, so PinCodeChallengeResponse must stay Serializable for the save
    // and this cast to work.
    pinCodeChallengeResponse = ((PinCodeChallengeResponse) savedInstanceState.getSerializable(PIN_CODE_CHALLENGE_RESPONSE_EXTRA));
    userConsented = savedInstanceState.getBoolean(USER_CONSENTED_EXTRA);
  }

  @Override
  public <T> T getBean(Class<T> type) {
    // Unchecked cast; returns null when no bean of this class was put.
    return ((T) beans_.get(type));
  }

  @Override
  public <T> void putBean(Class<T> type, T instance) {
    beans_.put(type, instance);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each cast assumes the layout's view type for that id; an id missing from the layout leaves
    // its field null.
    introView = ((TextView) hasViews.internalFindViewById(R.id.pin_intro_view));
    wrapper = ((TextInputLayout) hasViews.internalFindViewById(R.id.pin_input_wrapper));
    pinCodeInput = ((EditText) hasViews.internalFindViewById(R.id.etUserprofilePin));
    progressOverlay = ((ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_overlay));
    View view_btnUserprofilePinNext = hasViews.internalFindViewById(R.id.btnUserprofilePinNext);
    // The click listener is attached only when the layout contains the button.
    if (view_btnUserprofilePinNext != null) {
      view_btnUserprofilePinNext.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          onNextButtonClick();
        }

      }
      );
    }
    // init runs last, after every view field is assigned.
    init();
  }

  private void injectExtras_() {
    // getExtras is null when the intent carries no extras; then no field changes, but afterExtras
    // still runs.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      // Only keys that are present overwrite a field, so an extra that was not sent leaves the
      // field's current value.
      if (extras_.containsKey(MOBILE_NUMBER_EXTRA)) {
        mobileNumber = extras_.getString(MOBILE_NUMBER_EXTRA);
      }
      if (extras_.containsKey(COUNTRY_CODE_EXTRA)) {
        countryCode = extras_.getString(COUNTRY_CODE_EXTRA);
      }
      if (extras_.containsKey(PIN_CODE_EXTRA)) {
        pinCode = extras_.getString(PIN_CODE_EXTRA);
      }
      if (extras_.containsKey(PIN_CODE_CHALLENGE_RESPONSE_EXTRA)) {
        pinCodeChallengeResponse = ((PinCodeChallengeResponse) extras_.getSerializable(PIN_CODE_CHALLENGE_RESPONSE_EXTRA));
      }
      if (extras_.containsKey(USER_CONSENTED_EXTRA)) {
        userConsented = extras_.getBoolean(USER_CONSENTED_EXTRA);
      }
    }
    // Called on every injection, including each setIntent, so afterExtras can run more than once
    // per instance.
    afterExtras();
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reads the extras from the new intent so the fields follow it; saved state is not applied
    // again.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Base state is saved first, then the five fields under the keys restoreSavedInstanceState_
    // reads.
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putString(MOBILE_NUMBER_EXTRA, mobileNumber);
    savedInstanceState.putString(COUNTRY_CODE_EXTRA, countryCode);
    savedInstanceState.putString(PIN_CODE_EXTRA, pinCode);
    savedInstanceState.putSerializable(PIN_CODE_CHALLENGE_RESPONSE_EXTRA, pinCodeChallengeResponse);
    savedInstanceState.putBoolean(USER_CONSENTED_EXTRA, userConsented);
  }

  /**
   * Builds the Intent that opens this activity; the setters add extras under the keys above and
   * return the builder for chaining, e.g. intent(ctx).mobileNumber(n).pinCode(p).
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, RegisterPinActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity supplies the context; the fragment is kept so the result is
      // delivered back to it.
      super(fragment.getActivity(), RegisterPinActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // With a fragment, the fragment starts the activity and receives the result; an Activity
      // context starts it for result with lastOptions; any other context falls back to
      // startActivity, which ignores requestCode and returns no result.
      if (fragmentSupport_ != null) {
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

    public IntentBuilder_ mobileNumber(String mobileNumber) {
      return super.extra(MOBILE_NUMBER_EXTRA, mobileNumber);
    }

    public IntentBuilder_ countryCode(String countryCode) {
      return super.extra(COUNTRY_CODE_EXTRA, countryCode);
    }

    public IntentBuilder_ pinCode(String pinCode) {
      return super.extra(PIN_CODE_EXTRA, pinCode);
    }

    public IntentBuilder_ pinCodeChallengeResponse(PinCodeChallengeResponse pinCodeChallengeResponse) {
      return super.extra(PIN_CODE_CHALLENGE_RESPONSE_EXTRA, pinCodeChallengeResponse);
    }

    /**
     * Stored as a boolean extra; injectExtras_ reads it only when present, so leaving it out keeps
     * the field's existing value.
     */
    public IntentBuilder_ userConsented(boolean userConsented) {
      return super.extra(USER_CONSENTED_EXTRA, userConsented);
    }

  }

}

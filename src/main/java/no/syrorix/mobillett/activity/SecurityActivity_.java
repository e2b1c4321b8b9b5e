/*
 * Extends SecurityActivity by assigning securityPrefs and api, looking up the radio buttons,
 * status text, change button and progress overlay in the security_activity layout, and attaching
 * click listeners that call the base class handlers. onCreate makes this instance's
 * OnViewChangedNotifier current while init_ registers the activity, then sets the layout. Each
 * setContentView override notifies that notifier, so onViewChanged assigns the view fields and
 * ends by calling afterViews. All of this happens inside onCreate, so the views, receiver and
 * filter exist before onResume uses them. IntentBuilder_ builds the launching Intent from a
 * Context or a support Fragment.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.prefs.SecurityPreferences_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SecurityActivity_ extends SecurityActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Per-instance notifier through which setContentView reaches onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Beans keyed by class; putBean for an existing class replaces its entry, and getBean returns
   * null for an absent one.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Make this instance's notifier current so the registration in init_ attaches to it; the
    // previous notifier is restored once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so securityPrefs and api are set for anything the base onCreate
    // does.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called after super.onCreate; the override notifies listeners, which runs onViewChanged and
    // afterViews before the first onResume.
    setContentView(R.layout.security_activity);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every overload notifies, so any layout change reads the view fields again, attaches the
    // listeners again and calls afterViews again.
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
   * Only the preferences, the listener registration and api are set up here; this screen reads no
   * intent extras and no saved state.
   */
  private void init_(Bundle savedInstanceState) {
    securityPrefs = new SecurityPreferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    api = API_.getInstance_(this, null);
  }

  @Override
  public <T> T getBean(Class<T> type) {
    return ((T) beans_.get(type));
  }

  @Override
  public <T> void putBean(Class<T> type, T instance) {
    beans_.put(type, instance);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // bind dereferences these fields, so the layout must contain these ids with matching view
    // types for the casts to succeed.
    radioButtonNoSecurity = ((RadioButton) hasViews.internalFindViewById(R.id.radio_button_no_security));
    radioButtonFingerprint = ((RadioButton) hasViews.internalFindViewById(R.id.radio_button_biometric));
    fingerprintStatusView = ((TextView) hasViews.internalFindViewById(R.id.fingerprint_status));
    radioButtonPurchaseCode = ((RadioButton) hasViews.internalFindViewById(R.id.radio_button_purchase_code));
    changeCodeButton = ((Button) hasViews.internalFindViewById(R.id.change_code_button));
    progressOverlay = ((ProgressOverlayView) hasViews.internalFindViewById(R.id.progress_overlay));
    // These row views serve only as click targets and are not kept in fields.
    View view_security_none = hasViews.internalFindViewById(R.id.security_none);
    View view_security_biometric = hasViews.internalFindViewById(R.id.security_biometric);
    View view_security_purchase_code = hasViews.internalFindViewById(R.id.security_purchase_code);
    View view_settings_button = hasViews.internalFindViewById(R.id.settings_button);
    // Each listener is attached only when its view exists: the no-security row calls
    // onNoSecurityClick, and the biometric, purchase code and settings views follow the same
    // pattern below.
    if (view_security_none != null) {
      view_security_none.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          onNoSecurityClick();
        }

      }
      );
    }
    if (view_security_biometric != null) {
      view_security_biometric.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          onFingerprintSecurityClick();
        }

      }
      );
    }
    if (view_security_purchase_code != null) {
      view_security_purchase_code.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          onPurchaseCodeSecurityClick();
        }

      }
      );
    }
    // changeCodeButton is both a field, whose visibility bind sets, and the click target for
    // onChangeClick.
    if (changeCodeButton != null) {
      changeCodeButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          onChangeClick();
        }

      }
      );
    }
    if (view_settings_button != null) {
      view_settings_button.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          onSettingsButtonClick();
        }

      }
      );
    }
    // Runs last, once every field and listener is in place, and builds the broadcast receiver and
    // filter.
    afterViews();
  }

  /**
   * Builds the Intent that opens this screen; it adds no extras of its own.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, SecurityActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), SecurityActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // With a fragment, the fragment starts the activity and gets the result; an Activity context
      // uses ActivityCompat with lastOptions; any other context falls back to startActivity, which
      // ignores requestCode and returns no result.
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

  }

}

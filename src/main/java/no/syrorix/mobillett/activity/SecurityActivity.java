/*
 * Lets the user choose how purchases are protected: no security, biometric, or a purchase code,
 * stored in securityPrefs. Each radio choice first authenticates with the currently stored type
 * through UnifiedAuthenticator; only inside the callback does it write the new type and call bind,
 * which redraws the buttons from the preferences. bind also runs on each resume and whenever a
 * RELOAD_FUNDS or RELOAD_USERSTATUS local broadcast arrives while the screen is resumed.
 * afterViews must run before onResume, because it creates the receiver and filter that onResume
 * registers.
 */
package no.syrorix.mobillett.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.broadcast.SimpleBroadcastReceiver;
import no.syrorix.mobillett.dialog.DialogFactory;
import no.syrorix.mobillett.fingerprint.UnifiedAuthenticator;
import no.syrorix.mobillett.listener.SimplePurchaseCodeListener;
import no.syrorix.mobillett.model.Security;
import no.syrorix.mobillett.network.CloudMessaging;
import no.syrorix.mobillett.utility.BiometricUtility;

public class SecurityActivity extends MobillettActivity {

  /**
   * View fields are assigned from the layout by SecurityActivity_.onViewChanged before afterViews
   * runs; bind reads all of them.
   */
  protected RadioButton radioButtonNoSecurity;
  protected RadioButton radioButtonFingerprint;
  protected TextView fingerprintStatusView;
  protected RadioButton radioButtonPurchaseCode;
  protected Button changeCodeButton;
  protected ProgressOverlayView progressOverlay;

  private BroadcastReceiver receiver;
  private IntentFilter intentFilter;

  @Override
  public void onResume() {
    super.onResume();

    // Registered only while resumed and paired with the unregister in onPause; bind then refreshes
    // the buttons from the stored preferences.
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    bind();
  }

  @Override
  public void onPause() {
    super.onPause();

    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
  }

  protected void afterViews() {
    intentFilter = new IntentFilter();
    intentFilter.addAction(CloudMessaging.Action.RELOAD_FUNDS);
    intentFilter.addAction(CloudMessaging.Action.RELOAD_USERSTATUS);

    // Every matching broadcast rebinds the whole screen; the intent's contents are not read.
    receiver = new SimpleBroadcastReceiver(intent -> bind());
  }

  final void bind() {
    // The stored string is mapped to a Security.Type, and each radio button below is checked from
    // it.
    Security.Type securityType = Security.Type.fromString(securityPrefs.securityType().get());

    // No security
    radioButtonNoSecurity.setChecked(Security.Type.NONE.equals(securityType));

    // Biometric
    radioButtonFingerprint.setChecked(Security.Type.BIOMETRIC.equals(securityType) && BiometricUtility.isBiometricEnabled(this));
    // The status text is visible exactly when biometrics are not enabled, which is also when the
    // biometric radio cannot be checked.
    fingerprintStatusView.setVisibility(BiometricUtility.isBiometricEnabled(this) ? View.GONE : View.VISIBLE);

    // Purchase code; a stored code is discarded when another security type is active
    radioButtonPurchaseCode.setChecked(Security.Type.PURCHASE_CODE.equals(securityType));
    if (!Security.Type.PURCHASE_CODE.equals(securityType)) securityPrefs.edit().purchaseCode().put(null).apply();
    // The change button is shown only when a non-empty purchase code is stored.
    changeCodeButton.setVisibility(securityPrefs.purchaseCode().get().isEmpty() ? View.GONE : View.VISIBLE);
  }

  protected void onNoSecurityClick() {
    Security.Type securityType = Security.Type.fromString(securityPrefs.securityType().get());

    // Tapping the option that is already active does nothing; otherwise the current type must be
    // authenticated before the switch.
    if (!Security.Type.NONE.equals(securityType)) {
      UnifiedAuthenticator.authenticate(this, securityType, () -> {
        securityPrefs.edit().securityType().put(Security.Type.NONE.toString()).apply();
        bind();
      });
    }
  }

  protected void onFingerprintSecurityClick() {
    // Without enabled biometrics the system settings open instead, and the stored type stays
    // unchanged.
    if (!BiometricUtility.isBiometricEnabled(this)) {
      onSettingsButtonClick();
      return;
    }

    Security.Type securityType = Security.Type.fromString(securityPrefs.securityType().get());

    if (!Security.Type.BIOMETRIC.equals(securityType)) {
      // Two steps: authenticate with the current type, then with BIOMETRIC itself; BIOMETRIC is
      // stored only in the innermost callback. For example, from PURCHASE_CODE the code is checked
      // first, then biometrics, and then the type is written and bind runs.
      UnifiedAuthenticator.authenticate(this, securityType, () -> UnifiedAuthenticator.authenticate(this, Security.Type.BIOMETRIC, () -> {
        securityPrefs.edit().securityType().put(Security.Type.BIOMETRIC.toString()).apply();
        bind();
      }));
    }
  }

  protected void onPurchaseCodeSecurityClick() {
    final Security.Type securityType = Security.Type.fromString(securityPrefs.securityType().get());

    if (!Security.Type.PURCHASE_CODE.equals(securityType)) {
      // After authenticating with the current type, a dialog asks for the new code; the type and
      // the code are saved together in one edit.
      UnifiedAuthenticator.authenticate(this, securityType, () -> DialogFactory.createPurchaseCodeDialog(
        SecurityActivity.this,
        new SimplePurchaseCodeListener(SecurityActivity.this) {
          @Override
          public void onPurchaseCodeEntered(String purchaseCode) {
            securityPrefs.edit().securityType().put(Security.Type.PURCHASE_CODE.toString()).purchaseCode().put(purchaseCode).apply();
            bind();
          }

          @Override
          public void onPurchaseCodeCanceled() {
            // Cancelling clears the code but leaves the stored security type as it was.
            securityPrefs.edit().purchaseCode().put(null).apply();
            bind();
          }
        },
        R.string.enter_new_purchase_code
      ));
    }
  }

	public void onChangeClick() {
		// The first dialog asks for the old code; only its onPurchaseCodeValid callback opens the
		// second dialog, whose entry replaces the stored code while the type stays PURCHASE_CODE.
		DialogFactory.createPurchaseCodeDialog(this, new SimplePurchaseCodeListener(this) {
			@Override
			public void onPurchaseCodeValid() {
				DialogFactory.createPurchaseCodeDialog(
						SecurityActivity.this,
						new SimplePurchaseCodeListener(SecurityActivity.this) {

							@Override
							public void onPurchaseCodeEntered(String purchaseCode) {
								securityPrefs.edit().purchaseCode().put(purchaseCode).apply();
								bind();
							}
						},
						R.string.enter_new_purchase_code
				);
			}

		}, R.string.enter_old_purchase_code);
	}

	protected void onSettingsButtonClick() {
		// Tries the security settings screen, then the general settings, then shows a toast if
		// neither can be launched.
		try {
			startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
		} catch (final ActivityNotFoundException securityActivityNotFound) {
			try {
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			} catch (final ActivityNotFoundException settingsActivityNotFound) {
				Toast.makeText(this, R.string.activity_launch_error, Toast.LENGTH_SHORT).show();
			}
		}
  }
}

package no.syrorix.mobillett.fingerprint;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.dialog.DialogFactory;
import no.syrorix.mobillett.listener.SimplePurchaseCodeListener;
import no.syrorix.mobillett.model.Security;

/**
 * Picks one authentication flow from the user's security type and calls the listener once it
 * succeeds.
 */
public class UnifiedAuthenticator
{
    /**
     * Authenticate the user using biometrics or prompt them to enter the purchase code
     * @param activity The compat activity required to display prompts
     * @param type The security type to display
     * @param listener Listener to notify when the user has provided correct credentials
     */
    public static void authenticate(FragmentActivity activity, Security.Type type, UnifiedAuthenticatorListener listener)
    {
        /**
         * If the user has enabled biometric authentication, display the prompt
         */
        if (Security.Type.BIOMETRIC.equals(type))
        {
            // BiometricPrompt needs API 28; older devices use the fingerprint dialog fragment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                new BiometricPrompt.Builder(activity)
                        .setTitle(activity.getString(R.string.fingerprint_title))
                        .setNegativeButton(activity.getString(R.string.cancel), activity.getMainExecutor(), (dialog, which) ->
                        {

                        })
                        .build()
                        .authenticate(new CancellationSignal(), activity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback()
                        {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString)
                            {
                                // Errors are shown only as a toast and the listener is never
                                // called, so the caller gets no failure callback.
                                if (!TextUtils.isEmpty(errString))
                                {
                                    Toast.makeText(activity, errString, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
                            {
                                listener.onAuthenticated();
                            }
                        });
            }
            else
            {
                new FingerprintAuthenticationDialogFragment()
                        .setListener(listener::onAuthenticated)
                        .show(activity.getSupportFragmentManager(), "auth_dialog");
            }
        }

        /**
         * Otherwise, if the user has enabled purchase code authentication, display the dialog
         */
        else if (Security.Type.PURCHASE_CODE.equals(type))
        {
            DialogFactory.createPurchaseCodeDialog(activity, new SimplePurchaseCodeListener(activity)
            {
                @Override
                public void onPurchaseCodeValid()
                {
                    listener.onAuthenticated();
                }
            }, 0);
        }

        /**
         * Else, just authenticate
         */
        else
        {
            // Any other type, null included, skips verification and succeeds at once.
            listener.onAuthenticated();
        }
    }

    public interface UnifiedAuthenticatorListener
    {
        void onAuthenticated();
    }
}

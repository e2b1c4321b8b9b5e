/*
 * Shows a retained dialog that runs fingerprint authentication through FingerprintManager while
 * the fragment is resumed, and reports success to a listener. onCreate fetches the manager only on
 * API 23 and up, and onCreateDialog inflates the icon and status views. onResume creates a fresh
 * CancellationSignal and starts authenticating when biometrics are enabled. onPause cancels that
 * signal and marks the cancellation as self-caused, so the error callback it triggers is ignored.
 * Help and failure callbacks show an error state that a delayed runnable turns back into the hint.
 * Success shows a success state, then after a delay notifies the listener and dismisses the
 * dialog.
 */
package no.syrorix.mobillett.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.utility.BiometricUtility;

/**
 * A dialog which uses fingerprint APIs to authenticate the user.
 */
public class FingerprintAuthenticationDialogFragment extends AppCompatDialogFragment
{
    /**
     * Delay between showing the success state and calling onAuthenticated, so the user sees the
     * result before the dialog closes.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1500;
    /**
     * How long an error or help text stays before resetStatusTextRunnable restores the hint.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1500;

    private ImageView icon;
    private TextView statusTextView;

    private FingerprintManager fingerprintManager;
    /**
     * Replaced on every onResume, and cancelled and set to null on onPause, because a cancelled
     * signal stays cancelled and cannot start a new authentication.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Set just before cancelling in onPause, so that onAuthenticationError can tell our own
     * cancellation from a real error.
     */
    private boolean selfCancelled;

    private FingerprintAuthenticationListener listener;

    /**
     * Posted with a delay after each error; the isAdded check stops it from touching views or
     * calling getContext after the fragment is detached.
     */
    private Runnable resetStatusTextRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (isAdded())
            {
                statusTextView.setText(R.string.fingerprint_hint);
                statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                icon.setImageResource(R.drawable.ic_fingerprint_24dp);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and with it the listener and manager fields, across
        // configuration changes.
        setRetainInstance(true);

        // FingerprintManager exists only from API 23; on older devices the field stays null, and
        // onResume never calls authenticate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            fingerprintManager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The views are looked up here, before onResume, which is where icon is first used.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.fingerprint_dialog_container, null);
        icon = dialogView.findViewById(R.id.fingerprint_icon);
        statusTextView = dialogView.findViewById(R.id.fingerprint_status);

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.fingerprint_title)
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .setView(dialogView)
                .create();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        cancellationSignal = new CancellationSignal();
        selfCancelled = false;

        // With biometrics disabled or no manager, the dialog only shows the icon and never
        // authenticates, so only Cancel closes it.
        if (BiometricUtility.isBiometricEnabled(getActivity()) && fingerprintManager != null)
        {
            authenticate();
        }

        icon.setImageResource(R.drawable.ic_fingerprint_24dp);
    }

    /**
     * Set a listener to receive callback from an event
     *
     * @param listener The listener implementing the FingerprintAuthenticationListener
     * @return This instance to stack operations if needed
     */
    public FingerprintAuthenticationDialogFragment setListener(FingerprintAuthenticationListener listener)
    {
        this.listener = listener;
        return this;
    }

    /**
     * Prepare for authentication
     */
    private void authenticate()
    {
        // Passes no CryptoObject and no flags; the null handler makes the callbacks arrive on the
        // main looper.
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback()
        {

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString)
            {
                // Make sure error is not caused by our own cancellation
                if (!selfCancelled)
                    showError(errString);
            }

            // Sensor hints get the same error styling and the same timed reset as errors.
            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
            {
                showError(helpString);
            }

            @Override
            public void onAuthenticationFailed()
            {
                // Guarded because getString needs the fragment to be attached.
                if (isAdded())
                {
                    showError(getString(R.string.fingerprint_not_recognized));
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
            {
                // Removes any pending hint reset first, so it cannot overwrite the success state
                // set below.
                statusTextView.removeCallbacks(resetStatusTextRunnable);
                statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.fingerprint_success));
                icon.setImageResource(R.drawable.ic_fingerprint_success);

                statusTextView.setText(R.string.fingerprint_success);
                // onAuthenticated runs 1500 ms later, after the success text and icon have been
                // shown.
                icon.postDelayed(() -> onAuthenticated(), SUCCESS_DELAY_MILLIS);
            }
        }, null);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The null check covers an onPause with no live signal; selfCancelled is set before cancel
        // so the error callback that follows stays silent.
        if (cancellationSignal != null)
        {
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Display an error
     *
     * @param error The message to display on the status TextView; the hint is restored after a short delay.
     */
    private void showError(CharSequence error)
    {
        icon.setImageResource(R.drawable.ic_fingerprint_error);
        statusTextView.setText(error);
        statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.biometric_error));
        // Removing before reposting restarts the timer, so each new error stays for a full 1500 ms
        // and is not cleared early by an earlier error's reset.
        statusTextView.removeCallbacks(resetStatusTextRunnable);
        statusTextView.postDelayed(resetStatusTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * Notify listener about success and dismiss prompt
     */
    public void onAuthenticated()
    {
        // The listener is notified before the dialog is dismissed; with no listener set, the
        // dialog is only dismissed.
        if (listener != null)
            listener.onFingerprintAuthenticated();

        try
        {
            // Allows state loss because this runs from a delayed post that may fire after state is
            // saved; any exception thrown while dismissing is ignored.
            dismissAllowingStateLoss();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Called once for each successful scan, just before the dialog is dismissed.
     */
    public interface FingerprintAuthenticationListener
    {
        void onFingerprintAuthenticated();
    }
}

/*
 * Second registration step: checks the PIN code sent by SMS against the server and, on success,
 * stores the returned credentials and finishes with RESULT_OK. The user can type the code, or it
 * can be taken from an SMS read through a consent request. The SMS callback stores the code and
 * sets a flag, and onResume picks these up after the consent screen returns and runs the same
 * verification. Failed verification clears the stored credentials and shows the server's message
 * under the input.
 */
package no.syrorix.mobillett.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import no.syrorix.android.architectureutils.sms.OTPLifecycleObserver;
import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.BackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PinCodeChallengeResponse;
import no.syrorix.mobillett.model.PinCodeVerification;
import no.syrorix.mobillett.model.PinCodeVerificationResponse;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.watcher.ErrorClearingEditTextWatcher;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

public class RegisterPinActivity
    extends MobillettActivity
{

    /**
     * Passed to the observer for its consent request. onActivityResult hands results back to it.
     */
    private final static int REQUEST_USER_CONSENT = 1;

    @Extra
    protected String countryCode;
    @Extra
    protected String mobileNumber;
    @Extra
    protected PinCodeChallengeResponse pinCodeChallengeResponse;

    @ViewById(R.id.help)
    protected TextView introView;
    @ViewById(R.id.wrapper)
    protected TextInputLayout wrapper;
    @ViewById(R.id.verification_code)
    protected EditText pinCodeInput;
    @ViewById(R.id.progress_overlay)
    protected ProgressOverlayView progressOverlay;

    /**
     * Written by the SMS callback and by the next button, and read by verifyCode.
     */
    protected String pinCode;
    /**
     * Set by the SMS callback and cleared in onResume, so an SMS code is verified once.
     */
    protected boolean userConsented = false;

    private OTPLifecycleObserver otpObserver;

    @AfterExtras
    protected void afterExtras() {
        // Created after extras are injected, because it needs the SMS sender from the challenge
        // response. Without that extra there is none, and init closes the screen.
        if (pinCodeChallengeResponse == null) {
            return;
        }
        otpObserver = new OTPLifecycleObserver(this, REQUEST_USER_CONSENT, pinCodeChallengeResponse.smsSenderNumber, message -> {
            // Only messages longer than four characters are used, and their first four characters
            // become the code. "1234 is your code" gives "1234", while a message of exactly four
            // characters is ignored.
            if (!TextUtils.isEmpty(message) && message.length() > 4) {
                pinCode = message.substring(0, 4);
                userConsented = true;
            }
            return null;
        });
        getLifecycle().addObserver(otpObserver);
    }

    @AfterViews
    protected void init() {
        if (pinCodeChallengeResponse == null) {
            // Without a challenge response there is nowhere to post the code, so the screen closes
            // with no result set.
            finish();
        } else {
            pinCodeInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    onNextButtonClick();
                    return true;
                }
                return false;
            });
            // With countryCode "47" the help text gets "+47 " followed by the formatted number.
            introView.setText(getString(R.string.login_pin_forgot_help, "+" + countryCode + " " + FormatTools.formattedMobileNumber(mobileNumber)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (userConsented && !TextUtils.isEmpty(pinCode)) {
            // Cleared before verifying, so a later resume does not submit the same code again.
            userConsented = false;
            pinCodeInput.setText(pinCode);
            verifyCode();
        }

    }

    @Click(R.id.next_button)
    public void onNextButtonClick() {
        // The typed code replaces any code taken from an SMS.
        pinCode = pinCodeInput.getText().toString().trim();

        ErrorClearingEditTextWatcher.bind(pinCodeInput, wrapper);

        verifyCode();
    }

    private void verifyCode() {
        new BackgroundLoader<Void>(this, new BackgroundTask<Void>() {

            boolean revealForm = false;

            @Override
            public void onLoadStart() {
                progressOverlay.show();
            }

            @Override
            public Void onLoadExecute()
                throws Exception
            {
                PinCodeVerificationResponse result = pinCodeChallengeResponse.getVerificationLink()
                    .httpPost(api.getRestTemplate(), new PinCodeVerification(countryCode, mobileNumber, pinCode));
                // Credentials are saved as soon as the server accepts the code, before the screen
                // reacts to the success.
                prefs.setCredentials(result.getUsername(), result.getPassword());
                return null;
            }

            @Override
            public void onLoadSuccess(Void result) {
                pinCodeInput.setText("");

                app.setRoot(null);
                // RegisterActivity started this screen with FORWARD_RESULT, so this RESULT_OK goes
                // to that screen's caller.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onLoadError(Context context, Exception error) {
                // Drops any credentials stored so far and shows the server's message under the
                // input.
                prefs.emptyCredentials();
                wrapper.setError(error.getMessage());
                revealForm = true;
            }

            @Override
            public void onLoadEnd(Context context) {
                // After success the screen is finishing, so the overlay is left shown.
                if (!isFinishing()) {
                    progressOverlay.hide();
                }
            }

        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on; the observer was given REQUEST_USER_CONSENT to tell its own
        // apart.
        otpObserver.onActivityResult(requestCode, resultCode, data);
    }

}

/*
 * First registration step: the user enters a phone number with a country code, and the server is
 * asked for a PIN code challenge. init fills the phone view from the extras and wires the country
 * code picker and the enter key. It also loads the privacy policy link in the background and shows
 * it as clickable text. A valid number posts the challenge, then starts RegisterPinActivity with
 * the result forwarded and finishes this screen. The caller of this screen therefore gets
 * RegisterPinActivity's result.
 */
package no.syrorix.mobillett.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PinCodeChallenge;
import no.syrorix.mobillett.model.PinCodeChallengeResponse;
import no.syrorix.mobillett.view.PhoneNumberView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

public class RegisterActivity
    extends MobillettActivity
{

    /**
     * onCountryCodeResult only handles results that arrive under this code.
     */
    final static int REQUEST_COUNTRY_CODE = 0;

    /**
     * Kept as a String, while the picker returns an int; onCountryCodeResult converts it.
     */
    @Extra
    protected String countryCode;
    @Extra
    protected String mobileNumber;
    @ViewById(R.id.phone_number_view)
    protected PhoneNumberView phoneNumberView;
    @ViewById(R.id.privacy_policy_text)
    protected TextView privacyPolicyView;
    @ViewById(R.id.progress_overlay)
    protected ProgressOverlayView progressOverlay;

    @AfterViews
    protected void init() {
        phoneNumberView.setPhoneNumber(mobileNumber);
        phoneNumberView.setCountryCode(countryCode);
        phoneNumberView.setCountryCodeListener(new PhoneNumberView.PhoneNumberViewListener() {

            @Override
            public void onCountryCodeClick() {
                CountryCodeActivity_.intent(RegisterActivity.this).startForResult(REQUEST_COUNTRY_CODE);
            }

            @Override
            public void onPhoneNumberEnterKey() {
                // The enter key goes through the same path as the button, including validation.
                onRegisterButtonClick();
            }

        });

        new BackgroundLoader<String>(this, new SimpleBackgroundTask<String>() {

            @Override
            public String onLoadExecute()
                throws Exception
            {
                // Fetches the root resource and reads the privacy policy URL from its link.
                return api.getRoot().getPrivacyPolicyLink().getUrl();
            }

            @Override
            public void onLoadSuccess(String result) {
                // The URL is put into the string resource with String.format. The result is parsed
                // as HTML, so the link in it becomes a tappable span.
                String htmlText = String.format(getResources().getString(R.string.privacy_policy_text),
                    result);

                // Html.fromHtml(String) is deprecated from API 24 (N). FROM_HTML_MODE_LEGACY keeps
                // the same parsing there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    privacyPolicyView.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    privacyPolicyView.setText(Html.fromHtml(htmlText));
                }

                // Without LinkMovementMethod, the link spans would show but not respond to taps.
                privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            @Override
            public void onLoadError(Context context, Exception e) {
                // If the link cannot be loaded, the whole text is hidden instead of showing it
                // without a link.
                privacyPolicyView.setVisibility(View.GONE);
                privacyPolicyView.setText(null);
            }

        })
            .start();
    }

    @OnActivityResult(REQUEST_COUNTRY_CODE)
    protected void onCountryCodeResult(int resultCode,
        @OnActivityResult.Extra(CountryCodeActivity.COUNTRY_CODE_EXTRA_NAME) int countryCode)
    {
        // A cancelled pick leaves the current code. A pick returning 47 becomes "47" in both the
        // field and the view.
        if (resultCode == RESULT_OK) {
            this.countryCode = String.valueOf(countryCode);
            phoneNumberView.setCountryCode(this.countryCode);
        }
    }

    @Click(R.id.fetch_key_button)
    public void onRegisterButtonClick() {
        // An invalid number sends nothing and shows no progress.
        if (phoneNumberView.validate()) {
            new BackgroundLoader<PinCodeChallengeResponse>(this,
                new SimpleBackgroundTask<PinCodeChallengeResponse>() {

                    @Override
                    public void onLoadStart() {
                        progressOverlay.show();
                    }

                    @Override
                    public PinCodeChallengeResponse onLoadExecute()
                        throws Exception
                    {
                        // The policy version is saved before the challenge is posted, so it stays
                        // saved even if the post fails.
                        prefs.setPrivacyPolicyVersion(app.getRoot().getPrivacyPolicyVersion());
                        return app.getRoot()
                            .getPinCodeChallengeLink()
                            .httpPost(api.getRestTemplate(), new PinCodeChallenge(phoneNumberView.getCountryCode(), phoneNumberView.getPhoneNumber()));
                    }

                    @Override
                    public void onLoadSuccess(PinCodeChallengeResponse response) {
                        RegisterPinActivity_
                            .intent(RegisterActivity.this)
                            .mobileNumber(phoneNumberView.getPhoneNumber())
                            .countryCode(phoneNumberView.getCountryCode())
                            .pinCodeChallengeResponse(response)
                            .flags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                            .start();

                        overridePendingTransition(R.anim.fade_in,
                            R.anim.fade_out);
                        finish();
                    }

                    @Override
                    public void onLoadEnd(Context context) {
                        // After a successful load the screen is finishing, so the overlay is left
                        // as it is.
                        if (!isFinishing()) {
                            progressOverlay.hide();
                        }
                    }

                }).start();
        }
    }

}

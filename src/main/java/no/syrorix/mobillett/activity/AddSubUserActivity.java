/*
 * Collects a phone number with country code and a name for a new sub-user and hands them back to
 * the caller as result extras. The country code is kept across recreation and pushed into the
 * phone number view once the views are ready. Tapping the code opens a country code picker, and
 * its result replaces the code. Pressing the add button or the enter key in the number field
 * finishes the screen with RESULT_OK.
 */
package no.syrorix.mobillett.activity;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import no.syrorix.android.architectureutils.util.Keyboard;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.view.PhoneNumberView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.add_subuser_activity)
public class AddSubUserActivity extends AppCompatActivity {
    /**
     * Keys under which the result intent carries the entered values; a caller reading the result
     * must use these same keys.
     */
    public static final String EXTRA_SUB_USER_COUNTRY_CODE = "no.syrorix.mobillett.extra.SUB_USER_COUNTRY_CODE";
    public static final String EXTRA_SUB_USER_PHONE_NUMBER = "no.syrorix.mobillett.extra.SUB_USER_PHONE_NUMBER";
    public static final String EXTRA_SUB_USER_NAME = "no.syrorix.mobillett.extra.SUB_USER_NAME";
    /**
     * Request code that ties the picker launch to onCountryCodeResult.
     */
    static final int REQUEST_COUNTRY_CODE = 0;
    @ViewById(R.id.phone_number_view)
    protected PhoneNumberView phoneNumberView;
    @ViewById(R.id.name_view)
    protected EditText nameView;
    @InstanceState
    protected String countryCode;

    @AfterViews
    protected void init() {
        // Runs only after the views are bound; countryCode is null on a first launch and holds the
        // saved value after recreation.
        phoneNumberView.setCountryCode(countryCode);
        phoneNumberView.setCountryCodeListener(new PhoneNumberView.PhoneNumberViewListener() {
            @Override
            public void onCountryCodeClick() {
                CountryCodeActivity_.intent(AddSubUserActivity.this).startForResult(REQUEST_COUNTRY_CODE);
            }

            @Override
            public void onPhoneNumberEnterKey() {
                // The enter key in the number field submits directly, with the same result as the
                // button.
                onAddSubUserButtonClick();
            }
        });
        // Focus and the soft keyboard are set up so typing can start at once.
        phoneNumberView.requestFocus();
        Keyboard.show(this);
    }

    @Click(R.id.add_subuser_button)
    protected void onAddSubUserButtonClick() {
        final Intent result = new Intent();
        result.putExtra(EXTRA_SUB_USER_COUNTRY_CODE, phoneNumberView.getCountryCode());
        result.putExtra(EXTRA_SUB_USER_PHONE_NUMBER, phoneNumberView.getPhoneNumber());
        // The name is trimmed, while number and code are passed exactly as the view returns them.
        result.putExtra(EXTRA_SUB_USER_NAME, nameView.getText().toString().trim());
        setResult(RESULT_OK, result);
        finish();
    }

    @OnActivityResult(REQUEST_COUNTRY_CODE)
    public void onCountryCodeResult(final int result, @OnActivityResult.Extra(AddSubUserActivity_.COUNTRY_CODE_EXTRA_NAME_EXTRA) final int countryCode) {
        // A cancelled picker leaves the previous code as it was; on success the int code is stored
        // as text, so 47 becomes "47", and is shown again.
        if (result == RESULT_OK) {
            this.countryCode = String.valueOf(countryCode);
            phoneNumberView.setCountryCode(this.countryCode);
        }
    }
}

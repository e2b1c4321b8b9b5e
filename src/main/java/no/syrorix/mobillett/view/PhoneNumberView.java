/*
 * Phone number entry made of a country code field and a number field with an error slot. Focus
 * goes to the number field, and focusing or clicking the country code field asks the listener to
 * pick a code instead of typing. A GO action from the keyboard is reported as the enter key.
 * validate checks the number against the country code and shows or clears the error. init must run
 * after PhoneNumberView_ has assigned the fields.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;

import no.syrorix.mobillett.utility.CountryCodeUtility;
import no.syrorix.mobillett.utility.PhoneNumberFormatValidation;
import no.syrorix.mobillett.watcher.ErrorClearingEditTextWatcher;

public class PhoneNumberView extends RelativeLayout {
	protected TextInputLayout ccWrapperView;
	protected EditText ccView;
	protected TextInputLayout phoneNumberWrapperView;
	protected EditText phoneNumberView;

	private PhoneNumberViewListener listener;

    public PhoneNumberView(Context context) {
        this(context, null);
    }

	public PhoneNumberView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhoneNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Requires all fields to be set; PhoneNumberView_ calls this at the end of onViewChanged.
	 */
	protected void init() {
		phoneNumberView.requestFocus();

		ErrorClearingEditTextWatcher.bind(phoneNumberView, phoneNumberWrapperView);

		// Focus is moved back to the number field after notifying, so the code field never keeps
		// focus and gaining it again fires the listener again; with no listener set, focus stays
		// on the code field.
		ccView.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus && listener != null) {
				listener.onCountryCodeClick();
				phoneNumberView.requestFocus();
			}
		});

		// On "enter" in the phone number input, notify the listener
		phoneNumberView.setOnEditorActionListener((v, actionId, event) -> {
			// GO is consumed even without a listener, while other actions return false and get the
			// editor's default handling.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				if (listener != null) {
					listener.onPhoneNumberEnterKey();
				}
				return true;
			}
			return false;
		});
	}

	/**
	 * Every focus request, whatever its direction, lands on the number field, and success is
	 * reported regardless of whether it took focus.
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		phoneNumberView.requestFocus();
		return true;
	}

	protected void onCountryCodeClick() {
		if (listener != null) {
			listener.onCountryCodeClick();
		}
	}

	public void setCountryCodeListener(PhoneNumberViewListener listener) {
		this.listener = listener;
	}

	public String getCountryCode() {
		// Strips every plus sign and surrounding spaces, so "+47 " becomes "47".
		return ccView.getText().toString().replace("+", "").trim();
	}

	public void setCountryCode(String cc) {
		if (TextUtils.isEmpty(cc)) {
			// An empty argument falls back to the device's code; for example, null with a lookup
			// result of "46" shows "+46".
			cc = CountryCodeUtility.getCountryZipCode(getContext());
		}
		// Default to Norway if cc is null/empty
		ccView.setText("+" + ((TextUtils.isEmpty(cc) ? "47" : cc)));
	}

	public String getPhoneNumber() {
		return phoneNumberView.getText().toString().trim();
	}

	public void setPhoneNumber(String phoneNumber) {
		phoneNumberView.setText(phoneNumber);
	}

	/**
	 * Validates the phone number
	 * @return True if valid, false otherwise
	 */
	public boolean validate() {
		// Uses the trimmed number and the code without its plus sign, and any state other than OK
		// supplies the error text resource.
		PhoneNumberFormatValidation.State phoneNumberFormatState = PhoneNumberFormatValidation.getPhoneNumberFormatState(getPhoneNumber(), getCountryCode());

		if (phoneNumberFormatState != PhoneNumberFormatValidation.State.OK) {
			phoneNumberWrapperView.setError(getContext().getString(phoneNumberFormatState.getStringResId()));
			return false;
		} else {
			phoneNumberWrapperView.setError(null);
			return true;
		}
	}

	public interface PhoneNumberViewListener {
		void onCountryCodeClick();
		void onPhoneNumberEnterKey();
	}
}

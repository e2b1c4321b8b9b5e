package no.syrorix.mobillett.activity;

import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import no.syrorix.mobillett.view.PhoneNumberView;

public class SendTicketActivity extends MobillettActivity {

  /**
   * Public request code for callers that expect a result from this screen.
   */
  public static final int SEND_TICKET_ACTIVITY_REQUEST = 9920;
  private static final int REQUEST_COUNTRY_CODE = 0;

  protected String ticketId;
  protected String countryCode;
  protected Button sendButton;
  protected PhoneNumberView phoneNumberView;

  protected void afterViews() {
    // countryCode must be set before the views are bound, or the view receives null.
    phoneNumberView.setCountryCode(countryCode);
    phoneNumberView.setCountryCodeListener(new PhoneNumberView.PhoneNumberViewListener() {
      @Override
      public void onCountryCodeClick() {
        CountryCodeActivity_.intent(SendTicketActivity.this).startForResult(REQUEST_COUNTRY_CODE);
      }

      @Override
      public void onPhoneNumberEnterKey() {
        onSendClick();
      }
    });
  }

  protected void sendTicket() {}

  protected void onSendClick() {
    // Disabled to block repeated sends; subclasses are expected to re-enable the button when
    // sending ends.
    sendButton.setEnabled(false);
    sendTicket();
  }

  public void onCountryCodeResult(int resultCode, int data) {
    if (resultCode == AppCompatActivity.RESULT_OK) {
      // The result is a number; for example 47 becomes "47".
      countryCode = String.valueOf(data);
      phoneNumberView.setCountryCode(countryCode);
    }
  }

  protected void onSendTicketFinished() {}
}

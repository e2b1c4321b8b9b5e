/*
 * Sends a ticket, identified by ticketId, to a phone number entered in a PhoneNumberView, using a
 * country code that can be picked on CountryCodeActivity_. The send button and the keyboard's
 * enter key both lead to onSendClick, which disables the button and calls sendTicket.
 * onSendTicketFinished enables the button again after a validation failure or when the background
 * post ends.
 */
package no.syrorix.mobillett.activity;

import android.content.Context;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.SendTicketRequest;
import no.syrorix.mobillett.view.PhoneNumberView;

public class SendTicketActivity extends MobillettActivity {

  public static final int SEND_TICKET_ACTIVITY_REQUEST = 9920;
  static final int REQUEST_COUNTRY_CODE = 0;

  protected String ticketId;
  protected String countryCode;
  protected Button sendButton;
  protected PhoneNumberView phoneNumberView;

  protected void afterViews() {
    phoneNumberView.setCountryCode(countryCode);
    phoneNumberView.setCountryCodeListener(new PhoneNumberView.PhoneNumberViewListener() {
      @Override
      public void onCountryCodeClick() {
        // Opened for result with REQUEST_COUNTRY_CODE; the chosen code is applied in
        // onCountryCodeResult.
        CountryCodeActivity_.intent(SendTicketActivity.this).startForResult(REQUEST_COUNTRY_CODE);
      }

      @Override
      public void onPhoneNumberEnterKey() {
        onSendClick();
      }
    });
  }

  /**
   * Sends the ticket to the number in the background; an invalid number shows the field's error
   * and sends nothing. On success the screen closes with RESULT_OK.
   */
  protected void sendTicket() {
    if (!phoneNumberView.validate()) {
      onSendTicketFinished();
      return;
    }
    // The country code is read from the view rather than the field, so the request uses whatever
    // the view currently holds.
    SendTicketRequest request = new SendTicketRequest(ticketId, phoneNumberView.getCountryCode(),
        phoneNumberView.getPhoneNumber());
    new BackgroundLoader<>(this, new SimpleBackgroundTask<Void>() {
      @Override
      public Void onLoadExecute() throws Exception {
        // Posts the request through the current user's send-ticket link, using the API's
        // RestTemplate.
        app.getUser().getSendTicketLink().httpPost(api.getRestTemplate(), request);
        return null;
      }

      @Override
      public void onLoadSuccess(Void nothing) {
        Toast.makeText(SendTicketActivity.this, R.string.msg_ticket_sent, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
      }

      @Override
      public void onLoadEnd(Context context) {
        // Re-enables the send button once loading ends, undoing the disable in onSendClick.
        onSendTicketFinished();
      }
    }).start();
  }

  protected void onSendClick() {
    // Disabled to block repeated sends; onSendTicketFinished enables it again when sending ends.
    sendButton.setEnabled(false);
    sendTicket();
  }

  /**
   * Only RESULT_OK applies the code: 47, for example, is stored as "47" and shown in the view,
   * while any other result keeps the current code.
   */
  public void onCountryCodeResult(int resultCode, int countryCode) {
    if (resultCode == AppCompatActivity.RESULT_OK) {
      this.countryCode = String.valueOf(countryCode);
      phoneNumberView.setCountryCode(this.countryCode);
    }
  }

  protected void onSendTicketFinished() {
    sendButton.setEnabled(true);
  }
}

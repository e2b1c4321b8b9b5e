/*
 * Finishes at once with the result code from its RESULT_EXTRA extra, or RESULT_CANCELED when the
 * intent has no extras.
 */
package no.syrorix.mobillett.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ResultDeliveryActivity extends AppCompatActivity {

	public static final String RESULT_EXTRA = "no.syrorix.mobillett.extra.RESULT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// A missing RESULT_EXTRA key yields 0, which equals RESULT_CANCELED; a null extras
			// bundle throws and is caught below.
			setResult(getIntent().getExtras().getInt(RESULT_EXTRA));
		} catch(NullPointerException e) {
			setResult(RESULT_CANCELED);
		}

		finish();
	}

}

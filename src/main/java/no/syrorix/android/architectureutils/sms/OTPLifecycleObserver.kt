package no.syrorix.android.architectureutils.sms

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Reads a one-time code SMS through the SMS User Consent API: from the activity's creation, the
 * next SMS from smsSenderNumber brings up the system consent dialog, and when the user allows it
 * the whole message is handed to onMessageReceived. The activity adds this observer to its
 * lifecycle and forwards its onActivityResult calls.
 */
class OTPLifecycleObserver(
        private val activity: Activity,
        private val requestCode: Int,
        private val smsSenderNumber: String?,
        private val onMessageReceived: (String) -> Unit
) : LifecycleEventObserver {

    /**
     * Registered only between ON_START and ON_STOP, so an SMS arriving while the activity is
     * stopped brings up no dialog.
     */
    private val consentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == SmsRetriever.SMS_RETRIEVED_ACTION) {
                val extras = intent.extras ?: return
                val status = extras.get(SmsRetriever.EXTRA_STATUS) as Status
                // On a timeout nothing is shown; the code can still be typed in.
                if (status.statusCode == CommonStatusCodes.SUCCESS) {
                    val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                    // The result returns through the activity's onActivityResult, which must
                    // forward it here.
                    activity.startActivityForResult(consentIntent, requestCode)
                }
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Runs once per creation; a null smsSenderNumber accepts any sender.
            Lifecycle.Event.ON_CREATE -> SmsRetriever.getClient(activity).startSmsUserConsent(smsSenderNumber)
            Lifecycle.Event.ON_START -> activity.registerReceiver(consentReceiver,
                    IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null)
            // Pairs with ON_START; unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            Lifecycle.Event.ON_STOP -> activity.unregisterReceiver(consentReceiver)
            else -> {
            }
        }
    }

    /**
     * Takes the result of the consent dialog; results for other request codes are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            if (message != null) {
                onMessageReceived(message)
            }
        }
    }
}

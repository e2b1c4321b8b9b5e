/*
 * Wraps the Firebase calls that fetch the installation ID and the messaging token, turning each
 * asynchronous Task into a success or error callback. A failure reported by the Task and an
 * exception thrown while starting the request both reach the same error callback.
 * checkForCloudTokenChanges reads the token-changed flag that CloudMessaging.onNewToken sets in
 * Preferences. When that flag is set, it starts the token registration through
 * CloudIntentService_.
 */
package no.syrorix.mobillett.network

import android.content.Context
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import no.syrorix.mobillett.utility.Preferences

object CloudHelper {

    /**
     * The ctx parameter is not used here; the installation ID comes from the default
     * FirebaseInstallations instance.
     */
    fun getInstanceId(ctx: Context, success: (String) -> Unit, error: (Exception) -> Unit) {
        try {
            val idTask = FirebaseInstallations.getInstance().id
            idTask.addOnSuccessListener(OnSuccessListener { success(it) })
                    .addOnFailureListener(OnFailureListener {
                        it.printStackTrace()
                        error(it)
                    })
        } catch (e: Exception) {
            error(e)
        }
    }

    fun getCloudToken(ctx: Context, success: (String) -> Unit, error: (Exception) -> Unit) {
        try {
            val tokenTask = FirebaseMessaging.getInstance().token
            tokenTask.addOnSuccessListener(OnSuccessListener { success(it) })
                    .addOnFailureListener(OnFailureListener {
                        it.printStackTrace()
                        error(it)
                    })
        } catch (e: Exception) {
            error(e)
        }
    }

    fun checkForCloudTokenChanges(ctx: Context) {
        if (Preferences(ctx).isFcmTokenChanged) {
            CloudIntentService_.intent(ctx).registerCloudToken().start()
        }
    }

}

package no.syrorix.mobillett.network

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import no.syrorix.mobillett.R

/**
 * Receives Firebase push messages and token refreshes and passes them to CloudMessaging. It reads
 * the command, texts, silent flag, ticket ID and link from the message's data map and fills in
 * default values for a missing title or message.
 */
class FcmListenerService : FirebaseMessagingService() {


    override fun onNewToken(token: String) {
        super.onNewToken(token)
        CloudMessaging.onNewToken(this, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage.data
        Log.i("Cloud message", data.toString())
        val actionName = data["cmd"]
        var title = data["title"]
        if (title == null) {
            title = getString(R.string.app_name)
        }
        var message = data["message"]
        if (message == null) {
            message = ""
        }
        val silentText = data["silent"]
        // toBoolean is true only for "true" in any letter case; "TRUE" gives true, while "yes",
        // "1" or a missing key give false.
        val silent = silentText?.toBoolean() ?: false
        val ticketId = data["ticketid"]
        val updateLink = data["link"]


        CloudMessaging.handleCommand(this, actionName, title, message, silent,
                ticketId, updateLink)
    }
}

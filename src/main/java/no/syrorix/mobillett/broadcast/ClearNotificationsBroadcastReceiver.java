/*
 * Dismisses the app's notifications through CloudMessaging on every broadcast it receives, without
 * looking at the intent's action or extras.
 */
package no.syrorix.mobillett.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import no.syrorix.mobillett.network.CloudMessaging;

public class ClearNotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CloudMessaging.dismissNotifications(context);
    }
}

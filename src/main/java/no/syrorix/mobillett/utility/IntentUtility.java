/*
 * Adds app-specific intents to the shared IntentUtility: opening the side-menu activity,
 * restarting into it, reading a package id from an app link, and reaching the
 * notification-clearing receiver.
 */
package no.syrorix.mobillett.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.broadcast.ClearNotificationsBroadcastReceiver;

import org.springframework.web.util.UriComponentsBuilder;

public class IntentUtility extends no.syrorix.android.architectureutils.intent.IntentUtility {
    public static Intent getAppIntent(Context context) {
        // Only builds the intent; the caller starts it.
        return SideMenuActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK).get();
    }

    public static String getPackageIdFromAppLink(Link link) {
        // Takes the first "id" query value, so "id=abc&id=def" gives "abc"; the URL must be http
        // or https, and a missing id makes the get on the absent list throw.
        return UriComponentsBuilder.fromHttpUrl(link.getUrl()).build().getQueryParams().get("id").get(0);
    }

    public static void restartApp(Activity activity) {
        // The flags start the side-menu activity as the root of a fresh task and close everything
        // above it; the calling activity is then finished as well.
        SideMenuActivity_.intent(activity)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .start();
        activity.finish();
    }

    public static Intent getClearNotificationsIntent(Context context) {
        // The explicit class sends the broadcast to that receiver alone, and the action string
        // goes with it.
        Intent intent = new Intent(context, ClearNotificationsBroadcastReceiver.class);
        intent.setAction("no.syrorix.mobillett.action.CLEAR_NOTIFICATIONS");

        return intent;
    }
}

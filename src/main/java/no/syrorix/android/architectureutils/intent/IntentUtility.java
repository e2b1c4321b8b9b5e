package no.syrorix.android.architectureutils.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Intents that lead out of the app.
 */
public class IntentUtility {

    /**
     * Opens the url in the app that handles it, usually the browser.
     */
    public static Intent getLinkIntent(String url) {
        // No flags are set; a caller starting it from a non-activity context adds
        // FLAG_ACTIVITY_NEW_TASK.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Starts the installed app with the given package id, or opens its page in the store when it
     * is not installed.
     */
    public static Intent getAppIntent(Context context, String packageId) {
        // null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageId);
        if (intent == null) {
            intent = getLinkIntent("https://play.google.com/store/apps/details?id=" + packageId);
        }
        return intent;
    }

    /**
     * Opens the system settings for this app's notifications; before Android 8 there is no such
     * screen, so the app's details screen is opened instead.
     */
    public static Intent getNotificationSettingIntent(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // Names this app's own package.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds a "package:<id>" uri for the app's details screen.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        return intent;
    }
}

package no.syrorix.android.restserviceutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Describes the app and the device to the REST service.
 */
public class UserAgentFormatter {

    /**
     * For example "Mobillett/5.7.3G-e3919 (5703) Android/10 (Google Pixel 3)".
     */
    public static String getUserAgent(final Context context) {
        // The label is a CharSequence and turns into text through concatenation. The package info
        // is looked up twice, once here and once in getVersion.
        return context.getApplicationInfo().loadLabel(context.getPackageManager())
                + "/" + getVersion(context)
                + " (" + getPackageInfo(context).versionCode + ")"
                + " Android/" + Build.VERSION.RELEASE
                + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    /**
     * The version name of the app.
     */
    public static String getVersion(final Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * Flags 0 ask for the basic package fields only, which include versionName and versionCode.
     */
    private static PackageInfo getPackageInfo(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed
            throw new IllegalStateException(e);
        }
    }
}

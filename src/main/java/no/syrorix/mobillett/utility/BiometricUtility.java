/*
 * Reports whether fingerprint authentication can be offered, choosing the check by OS level. From
 * API 28 it asks the package manager for the fingerprint feature; on API 23 to 27 it queries
 * FingerprintManager; below 23 it returns false.
 */
package no.syrorix.mobillett.utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class BiometricUtility {
    public static boolean isBiometricEnabled(Context context) {
        // On API 28 and up, only the hardware feature flag is checked, not enrolment or
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return isFingerPrintEnabledApi28(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return isFingerPrintEnabledApi23(context);
        }

        // Below API 23 there is no fingerprint API, so the answer is false.
        return false;
    }

    private static boolean isFingerPrintEnabledApi28(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isFingerPrintEnabledApi23(Context context) {
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

        // The checks short-circuit in order, so a null manager returns false before any call on
        // it; all four must hold.
        return fingerprintManager != null
                && fingerprintManager.isHardwareDetected()
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                && fingerprintManager.hasEnrolledFingerprints();
    }
}

/*
 * Overrides screen brightness for one activity's window only; the attributes are read, changed and
 * set back so the window applies the change.
 */
package no.syrorix.mobillett.utility;

import android.app.Activity;
import android.view.WindowManager;

public class BrightnessUtility {
    public static void setScreenBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        activity.getWindow().setAttributes(layoutParams);
    }
}

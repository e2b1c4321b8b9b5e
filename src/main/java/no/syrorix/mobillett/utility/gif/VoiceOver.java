/*
 * Sends the text as an accessibility announcement so that a running screen reader speaks it. If
 * the system service is missing or accessibility is disabled, the call returns without doing
 * anything.
 */
package no.syrorix.mobillett.utility.gif;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Reads a text aloud through the screen reader; nothing happens while accessibility is off.
 */
public class VoiceOver {

    public static void speak(Context context, String text) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager != null && manager.isEnabled()) {
            // A TYPE_ANNOUNCEMENT event carries its text to the screen reader, and the package
            // name tells it which app is speaking.
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setPackageName(context.getPackageName());
            event.getText().add(text);
            manager.sendAccessibilityEvent(event);
        }
    }
}

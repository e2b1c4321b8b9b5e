/*
 * A callback through which a listener gets a new keyboard height together with the orientation.
 */
package no.syrorix.mobillett.utility;

public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height, int orientation);
}

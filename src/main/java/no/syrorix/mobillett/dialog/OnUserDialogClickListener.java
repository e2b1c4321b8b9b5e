/*
 * Callback receiving a dialog's text result; DialogFactory passes null when cancelled.
 */
package no.syrorix.mobillett.dialog;

public interface OnUserDialogClickListener {
    void onUserDialogClick(String result);
}

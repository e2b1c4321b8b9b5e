/*
 * Builds and immediately shows an AlertDialog inside the constructor. The resulting object keeps
 * no reference to the dialog. The string form omits any button whose label is null, and the
 * resource-id form resolves all four ids and delegates to it.
 */
package no.syrorix.mobillett.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

public class CustomDialog {

    public CustomDialog(Context context, String title, String message, String positiveButton, String negativeButton, DialogInterface.OnClickListener positiveCallback, DialogInterface.OnClickListener negativeCallback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message);
        // A null label leaves that button out entirely, even if a callback was given for it.
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, positiveCallback);
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, negativeCallback);
        }
        // Shows the dialog at once, so the context must be one that can display a window.
        builder.show();
    }

    public CustomDialog(Context context, @StringRes int title, @StringRes int message, @StringRes int positiveButton, @StringRes int negativeButton, DialogInterface.OnClickListener positiveCallback, DialogInterface.OnClickListener negativeCallback) {
        // getString throws Resources.NotFoundException for an invalid id and never yields null.
        // This form therefore always shows both buttons.
        this(
                context,
                context.getString(title),
                context.getString(message),
                context.getString(positiveButton),
                context.getString(negativeButton),
                positiveCallback,
                negativeCallback
        );
    }

}

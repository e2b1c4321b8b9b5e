/*
 * Builds the app's AlertDialogs from static methods: purchase code entry, e-mailing a ticket
 * receipt, choosing a custom refill amount, editing or deleting a saved credit card, explaining a
 * refused refill amount, and editing the user's e-mail. Each method inflates a layout and fills it
 * from the logged-in user held by MobillettApplication or from a passed model. Results go to
 * listener interfaces, and every listener call is skipped when the listener is null. The purchase
 * code, amount and credit card dialogs are shown inside their factory methods, while the receipt,
 * invalid amount and e-mail dialogs are returned unshown for the caller to show.
 * createAmountDialog falls back to createInvalidRefillAmountDialog when no amount fits the account
 * limits.
 */
package no.syrorix.mobillett.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import no.syrorix.android.architectureutils.util.Keyboard;
import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.interfaces.AmountEnteredListener;
import no.syrorix.mobillett.interfaces.CreditCardDialogListener;
import no.syrorix.mobillett.interfaces.PurchaseCodeListener;
import no.syrorix.mobillett.model.PaymentMethodCreditCard;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.prefs.SecurityPreferences_;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.utility.MobillettApplication;

public class DialogFactory {

    /**
     * The entered code always goes to onPurchaseCodeEntered first and is then checked against the
     * code stored in SecurityPreferences_, so a listener gets two calls per OK press. The dialog
     * is shown and the keyboard opened before it is returned.
     */
    public static AlertDialog createPurchaseCodeDialog(final Context ctx, final PurchaseCodeListener callback, int title) {

        LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = li.inflate(R.layout.purchasecode_dialog, null);

        //Define and initialize PurchaseCodeline
        final EditText etPurchaseCode = dlgView.findViewById(R.id.etPurchaseCodeDialogCode);
        etPurchaseCode.setHint(ctx.getResources().getString(R.string.purchasecode_code_field));

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ctx);
        // A title of 0 means the caller wants the default title resource.
        dlgBuilder.setTitle(title == 0 ? R.string.purchasecode_enter_title : title);
        dlgBuilder.setView(dlgView);

        dlgBuilder.setPositiveButton(R.string.ok, (dialog, id) -> {
            String code = etPurchaseCode.getText().toString();
            if (callback != null) {
                callback.onPurchaseCodeEntered(code);

                // The stored code is read at click time, so the comparison uses whatever value the
                // preference holds at that moment.
                SecurityPreferences_ securityPrefs = new SecurityPreferences_(ctx);
                String validCode = securityPrefs.purchaseCode().get();
                //Validate
                boolean valid = validCode != null && code.equals(validCode);
                if (valid) {
                    callback.onPurchaseCodeValid();
                } else {
                    callback.onPurchaseCodeInvalid();
                }
            }
        });

        dlgBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            if (callback != null) {
                callback.onPurchaseCodeCanceled();
            }
        });

        // This covers cancelling by the back key or a touch outside the dialog, which the negative
        // button's listener does not see, so both ways report onPurchaseCodeCanceled.
        dlgBuilder.setOnCancelListener(dialog -> {
            if (callback != null) {
                callback.onPurchaseCodeCanceled();
            }
        });

        // Create the Dialog
        AlertDialog dlg = dlgBuilder.create();
        // The dialog is shown here, before the keyboard is requested for it.
        dlg.show();

        // Show virtual keyboard
        Keyboard.show(dlg);

        return dlg;

    }

    /**
     * Pre-fills the e-mail field from the logged-in user. When no user is logged in, the stack
     * trace is printed and the field stays empty. Send dismisses and passes the trimmed text, and
     * cancel dismisses without calling the listener.
     */
    public static AlertDialog createTicketReceiptDialog(final Context ctx, final OnUserDialogClickListener listener) {
        LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = li.inflate(R.layout.receipt_dialog, null);

        //Define and initialize Email line
        final EditText etEmail = dlgView.findViewById(R.id.etReceiptDialogEmail);
        etEmail.setHint(ctx.getResources().getString(R.string.email));
        try {
            // The cast requires the application context to be a MobillettApplication.
            etEmail.setText(((MobillettApplication) ctx.getApplicationContext()).getUser().getEmail());
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ctx);
        dlgBuilder.setTitle(ctx.getResources().getString(R.string.emailreceipt_title));
        dlgBuilder.setPositiveButton(ctx.getResources().getString(R.string.btn_send), (dialog, which) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onUserDialogClick(etEmail.getText().toString().trim());
            }
        });
        dlgBuilder.setNegativeButton(ctx.getResources().getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });

        dlgBuilder.setView(dlgView);
        return dlgBuilder.create();
    }

    /**
     * The allowed range is refillMin up to min(floor(balanceMax - balance), refillMax). For
     * example, balanceMax 1000 and balance 250.50 leave 749.5, floored to 749, and with refillMax
     * 500 the top is 500. With a balance of 900 the top becomes 100. If that top falls below
     * refillMin, no amount can fit, so the explanation dialog is shown and returned instead.
     */
    public static AlertDialog createAmountDialog(final Activity activity, final AmountEnteredListener callback) {


        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = li.inflate(R.layout.amount_dialog, null);

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
        dlgBuilder.setView(dlgView);
        dlgBuilder.setTitle(activity.getResources().getString(R.string.custom_amount));

        MobillettApplication app = (MobillettApplication) activity.getApplicationContext();

        int accRefillMin = 0;
        int accRefillMax = 0;
        int accBalanceMax = 0;
        double accBalance = 0;
        // If any lookup throws, the limits keep the values reached so far. If getUser fails at
        // once, every limit is 0, 0 >= 0 holds, and the amount dialog opens with a range of 0 to
        // 0.
        try {
            accRefillMin = app.getUser().getAccount().getRefillMin();
            accBalanceMax = app.getUser().getAccount().getBalanceMax();
            accBalance = app.getUser().getAccount().getBalance();
            double availableRefill = accBalanceMax - accBalance;
            // make sure not to refill more than available
            accRefillMax = Math.min(((int) Math.floor(availableRefill)), app.getUser().getAccount().getRefillMax());
        } catch (NotLoggedInException | NoSuchLinkException | LinkNotResolvedException e) {
            e.printStackTrace();
        }

        // These are final copies, so the lambdas below can capture the computed limits.
        final int finalAccRefillMin = accRefillMin;
        final int finalAccRefillMax = accRefillMax;
        final int finalAccBalanceMax = accBalanceMax;
        if (finalAccRefillMax >= finalAccRefillMin) {
            final EditText etAmount = dlgView.findViewById(R.id.etAmountDialogAmount);
            etAmount.setHint("kr " + FormatTools.monetary(finalAccRefillMin) + " - kr " + FormatTools.monetary(finalAccRefillMax));
            // The empty listeners only make the buttons exist. The real positive handling is
            // attached after show, so the dialog is not dismissed automatically when the input is
            // bad.
            dlgBuilder.setPositiveButton(activity.getResources().getString(R.string.next), (dialog, which) -> {
            });
            dlgBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel), (dialog, which) -> {
            });

            final AlertDialog dlg = dlgBuilder.create();

            dlg.show();

            // Replacing the button's own click listener bypasses AlertDialog's automatic dismiss,
            // so only a valid amount closes the dialog.
            Button positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {

                String amountValue = etAmount.getText().toString();
                try {
                    // Empty or non-numeric text such as "abc" throws NumberFormatException,
                    // reports the raw text and leaves the dialog open. Decimals are accepted, so
                    // 150.5 passes for a range of 100 to 500.
                    double amount = Double.valueOf(amountValue);
                    // Both bounds are inclusive. An out-of-range value opens the explanation
                    // dialog on top and keeps this one open for another try.
                    if (amount >= finalAccRefillMin && amount <= finalAccRefillMax) {
                        dlg.dismiss();
                        if (callback != null) {
                            callback.validAmountEntered(amount);
                        }
                    } else {
                        // Amount is out of range
                        DialogFactory.createInvalidRefillAmountDialog(
                                activity,
                                FormatTools.monetary(finalAccBalanceMax),
                                FormatTools.monetary(finalAccRefillMin),
                                FormatTools.monetary(finalAccRefillMax)
                        ).show();
                    }
                } catch (NumberFormatException nfe) {
                    if (callback != null) {
                        callback.invalidAmountEntered(amountValue);
                    }
                }
            });

            return dlg;
        } else {
            // There is no valid range, so only the explanation is shown. The caller gets that
            // dialog instead of an amount dialog.
            AlertDialog dlg = DialogFactory.createInvalidRefillAmountDialog(
                    activity,
                    FormatTools.monetary(finalAccBalanceMax),
                    FormatTools.monetary(finalAccRefillMin),
                    FormatTools.monetary(finalAccRefillMax)
            );
            dlg.show();

            return dlg;
        }

    }

    /**
     * Save writes the nickname into the passed card object itself, then calls onCreditCardSave.
     * Delete exists only for existing cards and goes through a confirmation CustomDialog.
     * onDialogDismissed fires on every dismissal, including after save and delete.
     */
    public static AlertDialog createEditCreditcardAlertDialog(Context ctx, final PaymentMethodCreditCard paymentMethodCreditCard,
                                                              boolean newCreditCard, final CreditCardDialogListener listener) {
        LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = li.inflate(R.layout.edit_creditcard_dialog, null);
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ctx);
        dlgBuilder.setView(dlgView);
        dlgBuilder.setTitle(ctx.getResources().getString(R.string.card_title_edit));

        // These are placeholder listeners so AlertDialog creates the buttons; the real handlers
        // replace them after show.
        dlgBuilder.setPositiveButton(ctx.getResources().getString(R.string.btn_save), (dialog, which) -> {
        });
        if (!newCreditCard) {
            dlgBuilder.setNeutralButton(ctx.getResources().getString(R.string.btn_delete), (dialog, which) -> {
            });
        }
        dlgBuilder.setNegativeButton(ctx.getResources().getString(R.string.cancel), (dialog, which) -> {
        });

        final AlertDialog dlg = dlgBuilder.create();

        TextView tvMask = dlgView.findViewById(R.id.tvCreditcardDialogMask);
        TextView tvExpiry = dlgView.findViewById(R.id.tvCreditcardDialogExpiry);
        final EditText etNickname = dlgView.findViewById(R.id.etCreditcardDialogNickname);
        etNickname.setHint(ctx.getResources().getString(R.string.card_nick_field));
        etNickname.setText(paymentMethodCreditCard.getName());
        tvMask.setText(ctx.getResources().getString(R.string.card_mask_field) + ": " + paymentMethodCreditCard.getMask());
        tvExpiry.setText(ctx.getResources().getString(R.string.card_expiry_field) + ": " + paymentMethodCreditCard.getExpiryString());

        TextView tvInfo = dlgView.findViewById(R.id.tvCreditcardDialogInfo);
        if (newCreditCard) {
            tvInfo.setText(ctx.getResources().getString(R.string.creditcard_nickname_new));
        } else {
            tvInfo.setVisibility(View.GONE);
        }
        // The dialog is shown before the buttons are looked up, because AlertDialog builds its
        // button views when it is first shown.
        dlg.show();

        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            // This changes the caller's PaymentMethodCreditCard before the listener runs, whether
            // or not the save later succeeds.
            paymentMethodCreditCard.setName(etNickname.getText().toString());
            if (listener != null) {
                listener.onCreditCardSave(paymentMethodCreditCard);
            }
            dlg.dismiss();
        });

        if (!newCreditCard) {
            dlg.getButton(DialogInterface.BUTTON_NEUTRAL)
                    .setOnClickListener(view -> {
                        // Only the first listener, which calls onCreditCardDelete, is supplied,
                        // and the second is null. The edit dialog is dismissed right after the
                        // confirmation is created, whatever the answer.
                        new CustomDialog(
                                ctx,
                                ctx.getResources().getString(R.string.msg_cc_remove_title),
                                ctx.getResources().getString(R.string.msg_cc_remove),
                                ctx.getResources().getString(R.string.btn_delete),
                                ctx.getResources().getString(R.string.cancel),
                                (dialog, which) -> {
                                    if (listener != null) {
                                        listener.onCreditCardDelete(paymentMethodCreditCard);
                                    }
                                },
                                null);
                        dlg.dismiss();
                    });

            // The delete button gets the warning colour; it can only be set once the button exists
            // after show.
            dlg.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(ctx, R.color.warning_color));
        }

        // This is registered after show but still applies, because it runs on the later dismissals
        // from save, delete, cancel or back.
        dlg.setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDialogDismissed();
            }
        });

        return dlg;
    }

    /**
     * The message always states the balance ceiling and adds the refill range sentence only when
     * both min and max are non-null, for example "... kr 1 000. ... kr 100 - 500." The only
     * button, close, just dismisses the dialog.
     */
    public static AlertDialog createInvalidRefillAmountDialog(Activity activity, String maxBalance,
                                                              String refillMin, String refillMax) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);

        dlgBuilder.setTitle(activity.getResources().getString(R.string.invalid_refill_amount));
        String message = activity.getResources().getString(R.string.funds_can_be_max) + " " +
                "kr " + maxBalance + ". ";
        if (refillMin != null && refillMax != null) {
            message += activity.getResources().getString(R.string.user_refill_funds_minimum) + " " +
                    "kr " + refillMin + " - " + refillMax + ".";
        }
        dlgBuilder.setMessage(message);
        dlgBuilder.setPositiveButton(activity.getResources().getString(R.string.close), (dialog, which) -> {
            dialog.dismiss();
        });
        return dlgBuilder.create();
    }

    /**
     * Throws NotLoggedInException before building anything when no user is logged in. The privacy
     * policy link loads in the background while the dialog is in use. Cancel and back report null
     * to cancelledListener, and save reports the trimmed e-mail to listener.
     */
    public static AlertDialog createEditEmailDialog(final Context context, final OnUserDialogClickListener listener, final OnUserDialogClickListener cancelledListener) throws NotLoggedInException {
        User user = ((MobillettApplication) context.getApplicationContext()).getUser();

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = li.inflate(R.layout.edit_userdata_email_dialog, null);
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setView(dlgView);
        dlgBuilder.setTitle(context.getResources().getString(R.string.userdata_title_edit_email));

        final EditText etEmail = dlgView.findViewById(R.id.etUserDataDialogEmail);
        etEmail.setText(user.getEmail());

        final TextView privacyPolicyText = dlgView.findViewById(R.id.privacy_policy_text);
        // The background result may arrive after the dialog is visible, which is why it updates
        // the already inflated TextView directly.
        new BackgroundLoader<>(context, new SimpleBackgroundTask<String>() {
            @Override
            public String onLoadExecute() throws Exception {
                // The policy URL comes from a link on the API root resource, so any lookup or
                // network failure ends up in onLoadError.
                return API_.getInstance_(context).getRoot().getPrivacyPolicyLink().getUrl();
            }

            @Override
            public void onLoadSuccess(String policyUrl) {
                // The string resource acts as a format pattern with the URL inserted, and the
                // result is parsed as HTML.
                String htmlText = String.format(context.getResources().getString(R.string.privacy_policy_text), policyUrl);
                //noinspection deprecation
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    privacyPolicyText.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    privacyPolicyText.setText(Html.fromHtml(htmlText));
                }
                // Without LinkMovementMethod, anchors in the text would show but not respond to
                // taps.
                privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
            }

            @Override
            public void onLoadError(Context context, Exception e) {
                // On failure the whole policy line is hidden rather than left showing the layout's
                // default text.
                privacyPolicyText.setVisibility(View.GONE);
                privacyPolicyText.setText(null);
            }
        }).start();

        // A null result tells the caller the edit was abandoned, since save always passes a
        // non-null trimmed string.
        dlgBuilder.setOnCancelListener(dialog -> {
            if (cancelledListener != null) {
                cancelledListener.onUserDialogClick(null);
            }
            dialog.dismiss();
        });
        dlgBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> {
            if (cancelledListener != null) {
                cancelledListener.onUserDialogClick(null);
            }
            dialog.dismiss();
        });
        dlgBuilder.setPositiveButton(context.getResources().getString(R.string.btn_save), (dialog, which) -> {
            if (listener != null) {
                listener.onUserDialogClick(etEmail.getText().toString().trim());
            }
            dialog.dismiss();
        });
        return dlgBuilder.create();
    }
}

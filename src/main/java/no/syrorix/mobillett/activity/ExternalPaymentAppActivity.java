/*
 * Hands a ticket order to an external payment app, then finishes the payment when the app returns
 * to this activity through a deeplink. Each onResume picks one step: launch the payment app,
 * capture the payment when the deeplink status is 100, close on one of the listed error statuses,
 * or just mark the result canceled. onNewIntent stores the returning deeplink so the next onResume
 * reads it. Capture posts to the order's completion link, refreshes the user's funds and then
 * finishes. The autoStartPayment and isCaptureStarted flags carry this state across resumes.
 */
package no.syrorix.mobillett.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.exception.PaymentChannelNotFoundException;
import no.syrorix.mobillett.model.ExternalPaymentApp;
import no.syrorix.mobillett.model.PaymentChannel;
import no.syrorix.mobillett.model.ResourceCollection_ExternalPaymentApp;
import no.syrorix.mobillett.model.TicketOrderResponse;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.SimplePicassoTarget;

public class ExternalPaymentAppActivity
    extends AppCompatActivity
{
    /*
    Starts the payment app, and listens for deeplinks when the user finishes the payment.
    Once a deeplink arrives at this activity, it will try to capture the payment.
     */

    TicketOrderResponse ticketOrderResponse;
    /**
     * When true and an order is present, the next onResume launches the payment app; initPayment
     * clears it before launching and sets it again when the app is missing, so coming back from
     * the store retries the launch.
     */
    boolean autoStartPayment = false;
    Button cancelButton;
    /**
     * Guards capture; once set, isReadyToCapture returns false for any later deeplink.
     */
    boolean isCaptureStarted = false;
    API api;
    /**
     * Held here because the image loader keeps its target only weakly.
     */
    SimplePicassoTarget iconTarget;

    @Override
    protected void onResume()
    {
        super.onResume();
        Intent intent = getIntent();
        // Launching wins over capture: while autoStartPayment is true and an order is present, a
        // deeplink is not checked at all.
        if (isReadyToAuthorize()) {
            initPayment();
        } else if (isReadyToCapture(intent)) {
            // Should capture
            capturePayment();
        } else if (isError(intent)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // No step matched, so the activity stays open but a back press reports canceled to the
            // caller.
            setResult(RESULT_CANCELED);
        }
    }

    private void initPayment()
    {
        // Cleared before launching so that resuming on return from the payment app does not launch
        // it again.
        autoStartPayment = false;
        try {

            // getPaymentAppIntent may throw NoSuchLinkException, handled by the outer catch; a
            // missing app shows up as ActivityNotFoundException.
            startActivity(this.ticketOrderResponse.getPaymentAppIntent());

        } catch (ActivityNotFoundException e) {
            try {
                // Something went wrong, most likely that the payment app is not installed.
                // Try to find it in google apps, and install it.
                autoStartPayment = true;

                // The cast fails with ClassCastException if the application is not a
                // MobillettApplication; that case is caught below with the other lookup errors.
                PaymentChannel paymentChannel = PaymentChannel.getSelectedPaymentChannel((MobillettApplication) getApplicationContext());

                ResourceCollection_ExternalPaymentApp paymentApps = paymentChannel.getExternalPaymentAppLink().getResource();

                // Only the first listed payment app is offered for install.
                ExternalPaymentApp paymentApp = paymentApps.getItems().get(0);

                Intent installIntent = paymentApp.getPaymentAppInstallIntent();

                // Ask for user confirmation, and if it's ok, launch the app.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.app_x_not_installed, paymentChannel.getName()))
                        .setIcon(R.drawable.ic_info_black_24dp)
                        .setMessage(getString(R.string.install_app_x_message, paymentChannel.getName()))
                        .setPositiveButton(R.string.open_google_play, (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            // The activity stays open, so when the user comes back from the store,
                            // onResume sees autoStartPayment set and tries the launch again.
                            startActivity(installIntent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        })
                        .setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        })
                        .setOnCancelListener(dialogInterface -> {
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        })
                        .show();

                // The channel icon replaces the placeholder icon in the dialog once it has loaded,
                // using the authenticated image loader.
                api.getAuthedPicasso()
                        .load(paymentChannel.getIconLink().getUrl())
                        .into(iconTarget = (bitmap, from) -> dialog.setIcon(new BitmapDrawable(getBaseContext().getResources(), bitmap)));

            } catch (NoSuchLinkException | NotLoggedInException | LinkNotResolvedException | PaymentChannelNotFoundException | ClassCastException e1) {
                // Any failure to find the channel or its install link shows the error text and
                // closes the activity without setting a result here.
                e1.printStackTrace();
                Toast.makeText(ExternalPaymentAppActivity.this, e1.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } catch (NoSuchLinkException e) {
            // The order had no payment app link; the error is shown and the activity closes.
            e.printStackTrace();
            Toast.makeText(ExternalPaymentAppActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void capturePayment()
    {
        // Set on the main thread before the post is queued, so a second resume cannot queue it
        // again; it stays true even if the post then fails.
        isCaptureStarted = true;
        // Two loaders run one after the other: the first posts to the completion link; only on
        // success does the second refresh the user's funds and then close the activity.
        new BackgroundLoader<Void>(this, new SimpleBackgroundTask<Void>() {
            @Override
            public Void onLoadExecute()
                throws Exception
            {
                // Posts with a null body; the request itself tells the server to complete the
                // payment.
                ticketOrderResponse.getCompletePaymentLink().httpPost(api.getRestTemplate(), null);

                return null;
            }

            @Override
            public void onLoadSuccess(Void aVoid)
            {
                super.onLoadSuccess(aVoid);
                // The OK result is set before the funds refresh starts, so it does not depend on
                // that second call.
                setResult(RESULT_OK);
                new BackgroundLoader<User>(ExternalPaymentAppActivity.this, new SimpleBackgroundTask<User>(){
                    @Override
                    public User onLoadExecute()
                        throws Exception
                    {
                        // Downloads the user's current funds so they reflect the payment just
                        // made.
                        return ((MobillettApplication)getApplication()).getUser().downloadFunds(api.getRestTemplate());
                    }

                    @Override
                    public void onLoadEnd(Context context)
                    {
                        super.onLoadEnd(context);
                        ExternalPaymentAppActivity.this.finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }).start();
            }

            @Override
            public void onLoadError(Context context, Exception e)
            {
                // Errors after finishing are ignored; the dialog's own text does not need the
                // error's message.
                if (isFinishing() || context == null || e == null) return;

                // Not cancelable, so the only way out is OK, which reports canceled and closes the
                // activity.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.error)
                        .setMessage(R.string.payment_confirmation_failed)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            setResult(RESULT_CANCELED);
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        })
                        .show();
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() in the following onResume sees the
        // deeplink and its status.
        setIntent(intent);
    }

    private boolean isReadyToAuthorize()
    {
        return autoStartPayment && ticketOrderResponse != null;
    }

    private boolean isReadyToCapture(Intent intent)
    {
        // Returns false once capture has begun, so a repeated resume or deeplink cannot post
        // twice.
        if (isCaptureStarted) return false;

        try {
            // The whole URI is decoded before parsing, so an encoded query such as %3Fstatus%3D100
            // reads as ?status=100. An intent without data throws NullPointerException here, which
            // is caught and gives false.
            Uri uri = Uri.parse(URLDecoder.decode(intent.getData().toString(), "UTF-8"));

            if (uri != null) {

                String status = uri.getQueryParameter("status");

                // Matches only the exact text: status=100 gives true, while status=1000 or a
                // missing status gives false.
                if (!TextUtils.isEmpty(status) && status.equals("100")) return true;
            }
        } catch (NullPointerException | UnsupportedEncodingException ignored) {
        }
        return false;
    }

    private boolean isError(Intent intent)
    {
        // Only these statuses close the activity; any other, for example 200, returns false and
        // onResume just marks the result canceled.
        List<String> errorCodes = Arrays.asList("202", "302", "303", "304", "401", "451", "999");

        try {
            Uri uri = Uri.parse(URLDecoder.decode(intent.getData().toString(), "UTF-8"));

            if (uri != null) {
                String status = uri.getQueryParameter("status");

                if (TextUtils.isEmpty(status)) return false;

                if(errorCodes.contains(status)) return true;
            }
        } catch (NullPointerException | UnsupportedEncodingException ignored) {
        }

        return false;
    }

    /**
     * Bound to the cancel button when the views are looked up.
     */
    protected void onCancelButtonClick()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void onRetryButtonClick()
    {
        // Retry calls initPayment directly and does not check autoStartPayment.
        initPayment();
    }
}

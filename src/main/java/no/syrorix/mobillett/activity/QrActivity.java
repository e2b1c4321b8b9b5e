/*
 * Shows one ticket's QR code, serial and a three-digit code at full screen brightness, and
 * refreshes them when a reload broadcast names that ticket. init closes the screen when there is
 * no ticket; otherwise it fills in the code and serial and starts loading the QR image in the
 * background. While resumed, the activity listens for local ticket-reload broadcasts. A matching
 * broadcast refetches the user's tickets, swaps in the fresh copy of the current ticket and runs
 * init again. The native cipher library is loaded in onCreate, and if it is missing only the shown
 * code changes.
 */
package no.syrorix.mobillett.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.Locale;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.broadcast.SimpleBroadcastReceiver;
import no.syrorix.mobillett.model.ResourceCollection_Ticket;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.User_LinkyExtKt;
import no.syrorix.mobillett.network.CloudMessaging;
import no.syrorix.mobillett.ndk.Cipherino;
import no.syrorix.mobillett.utility.BrightnessUtility;
import no.syrorix.mobillett.utility.ImageUtils;

public class QrActivity
        extends MobillettActivity {
    /**
     * Null when the native library failed to load; getCipher then shows "###".
     */
    private Cipherino cipherino;
    private IntentFilter ticketReloadIntentFilter = new IntentFilter(CloudMessaging.Action.RELOAD_TICKETS);
    /**
     * Acts only on broadcasts whose ticket id extra is non-empty and equals the shown ticket's id;
     * all others are ignored.
     */
    private BroadcastReceiver ticketReloadReceiver = new SimpleBroadcastReceiver(intent -> {
        String ticketId = intent.getStringExtra("no.syrorix.mobillett.model.Ticket.extra.TICKET_ID");
        if (!TextUtils.isEmpty(ticketId)) {
            if (this.ticket != null && ticketId.equals(this.ticket.getId())) {
                downloadTickets();
            }
        }
    });

    protected TextView serial;
    protected TextView cipher;
    protected ImageView qrView;
    protected ProgressBar progressBar;

    /**
     * Shown ticket; downloadTickets replaces it with the matching fresh copy.
     */
    protected Ticket ticket;

    protected void init() {
        // Without a ticket extra there is nothing to show, so the screen closes.
        if (ticket == null) {
            finish();
            return;
        }

        cipher.setText(getCipher());
        serial.setText(ticket.getSerial());

        loadQRImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so a reload reaches the screen after every
        // return to it.
        LocalBroadcastManager.getInstance(app).registerReceiver(ticketReloadReceiver, ticketReloadIntentFilter);
        // Brightness is forced to full for as long as the screen is resumed.
        BrightnessUtility.setScreenBrightness(this, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(ticketReloadReceiver);
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system after the forced full
        // brightness from onResume.
        BrightnessUtility.setScreenBrightness(this, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        super.onPause();
    }

    private void loadQRImage() {
        // The load runs in steps. The start hides the image behind the spinner, the execute step
        // downloads the bitmap, success scales it into view, an error shows a message, and the end
        // swaps the spinner back out for the image.
        BackgroundLoader<Bitmap> loader = new BackgroundLoader<>(this, new SimpleBackgroundTask<Bitmap>() {

            @Override
            public void onLoadStart() {
                super.onLoadStart();
                qrView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public Bitmap onLoadExecute() throws Exception {
                // get() downloads the image synchronously with the authenticated Picasso client,
                // so it belongs in the background step.
                return api.getAuthedPicasso().load(ticket.getQrCodeLink().getUrl()).get();
            }

            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                super.onLoadSuccess(bitmap);
                setScaledQrBitmap(bitmap);
            }

            @Override
            public void onLoadError(Context context, Exception e) {
                // A NoSuchLinkException shows the not-ready message; any other error shows the
                // general load failure.
                if (e instanceof NoSuchLinkException) {
                    onQRFail(R.string.qr_not_ready);
                } else {
                    onQRFail(R.string.failed_to_load_qr);
                }
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                progressBar.setVisibility(View.GONE);
                qrView.setVisibility(View.VISIBLE);

            }
        });

        loader.start();
    }

    protected void onQrClick() {
        finish();
    }

    private String getCipher() {
        // Three outcomes: "###" without the native library, "0" when the ticket id is not an
        // integer, and otherwise the native result zero-padded to three digits, so 42 gives "042"
        // while 1234 stays "1234".
        String code = "###";
        if (cipherino != null) {
            code = "0";
            try {
                int serial = Integer.valueOf(ticket.getId());
                // Inputs are the remaining time in half-quarter hours, the numeric ticket id, and
                // the product of the ticket's cipherino id and ticket type category id.
                int cipher = cipherino.getCipherino(ticket.getTimeLeftInHalfQuartersOfHours(), serial,
                    ticket.getCipherinoId() * ticket.getTicketTypeCategoryId());
                // Locale.UK keeps the digits ASCII whatever the device locale is.
                code = String.format(Locale.UK, "%03d", cipher);
            } catch (NumberFormatException e) {
                // non-numeric ticket id: keep "0"
            }
        }

        return code;
    }

    private void setScaledQrBitmap(Bitmap qrImage) {
        // A null bitmap leaves the view as it is.
        if (qrImage != null) {

            try {
                // Integer scale factor: a 900-pixel-wide view and a 290-pixel bitmap give 900 /
                // 290 = 3.
                int scale = qrView.getWidth() / qrImage.getWidth();
                qrView.setImageBitmap(ImageUtils.getScaledBitmap(qrImage, scale));
            } catch (Exception e) {
                // Any failure while scaling or displaying is reported as a QR load failure.
                onQRFail(R.string.failed_to_load_qr);
            }
        }
    }

    private void onQRFail(int reason) {
        // The message is anchored to the wrapper view, and its retry action runs the whole image
        // load again.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.wrapper), reason, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.try_again, view -> loadQRImage());
        snackbar.show();
        qrView.setImageResource(R.drawable.empty_state_sad_mrticket);
    }

    protected void downloadTickets() {

        BackgroundLoader<List<Ticket>> fetchActiveTickets = new BackgroundLoader<>(this, new SimpleBackgroundTask<List<Ticket>>() {
            @Override
            public List<Ticket> onLoadExecute() throws Exception {
                // Fetches the user's full ticket collection through the tickets link and the API's
                // RestTemplate.
                ResourceCollection_Ticket tickets = User_LinkyExtKt.getTicketsLink(app.getUser()).httpGet(api.getRestTemplate());
                return tickets.getItems();
            }

            @Override
            public void onLoadSuccess(List<Ticket> tickets) {
                // Matched by id; if no fetched ticket matches, the old ticket stays in place.
                for (Ticket ticket : tickets) {
                    if (ticket.getId().equals(QrActivity.this.ticket.getId())) {
                        QrActivity.this.ticket = ticket;
                    }
                }
                // Shows the code, serial and image of the kept ticket again.
                init();
            }
        });
        fetchActiveTickets.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If loading the library or constructing Cipherino fails, the error is logged and
            // cipherino stays null, so the screen still opens.
            System.loadLibrary("cipherino");
            cipherino = new Cipherino();
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}

/*
 * Full-screen control view for one ticket. It paints the screen and system bars in the ticket's
 * control color, shows the ticket's control code, and downloads and plays its security animation.
 * It also shows the time since purchase, refreshed every second by this Runnable through a Handler
 * while the screen is resumed; onPause stops the refresh. A time change or a tap on the color area
 * closes the screen, and missing ticket data closes it straight after a toast.
 */
package no.syrorix.mobillett.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;

import java.io.FileNotFoundException;
import java.util.Locale;

import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Gif;
import no.syrorix.mobillett.model.Ticket;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.security_overlay_view)
public class ControlCodeActivity extends TimeSensitiveActivity implements Runnable {
    /**
     * Cap for the timer: from 15 minutes on, a fixed message replaces the mm:ss display.
     */
    private static final int MAX_MINUTES_FROM_PURCHASE = 15;
    /**
     * Created in init() only when a ticket is present; run() reposts itself through it.
     */
    private Handler handler;
    @ViewById(R.id.day_color)
    protected ViewGroup colorWrapper;
    @ViewById(R.id.days_word)
    protected TextView todaysWordView;
    @ViewById(R.id.security_animation)
    protected ImageView securityAnimationView;
    @ViewById(R.id.countdown_time)
    protected TextView timerView;
    @ViewById(R.id.progress_bar)
    protected ProgressBar progressBar;
    @Extra(ControlCodeActivity_.TICKET_EXTRA)
    protected Ticket ticket;

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        // Starts the one-second refresh right away on every resume.
        handler.post(this);
    }

    @Override
    @CallSuper
    protected void onPause() {
        // A null token removes every pending callback, which ends the repost loop while the screen
        // is paused.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onTimeChanged(final Context context) {
        finish();
    }

    @AfterViews
    protected void init() {
        if (ticket != null) {
            colorWrapper.setBackgroundColor(ticket.getControlColor());
            // Status and navigation bar colors can only be set from Lollipop on; on older versions
            // only the content area takes the color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ticket.getControlColor());
                getWindow().setNavigationBarColor(ticket.getControlColor());
            }
            todaysWordView.setText(ticket.getControlCode());
            handler = new Handler();

            // While loading, the progress bar is shown in place of the animation; onLoadEnd swaps
            // them back.
            new BackgroundLoader<byte[]>(this, new SimpleBackgroundTask<byte[]>() {
                @Override
                public void onLoadStart() {
                    super.onLoadStart();
                    securityAnimationView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public byte[] onLoadExecute() throws Exception {
                    // Fetches the raw bytes behind the ticket's animation link through the API's
                    // RestTemplate.
                    return ticket.getSecurityAnimationLink().httpGet(api.getRestTemplate());
                }

                @Override
                public void onLoadSuccess(final byte[] result) {
                    super.onLoadSuccess(result);
                    try {
                        final AnimationDrawable securityAnimationDrawable = new Gif(result).getAnimationDrawable();
                        securityAnimationView.setImageDrawable(securityAnimationDrawable);
                        // AnimationDrawable.start does nothing while the animation is already
                        // running, so stopping first makes it play from the first frame.
                        securityAnimationDrawable.stop();
                        securityAnimationDrawable.start();
                    } catch (FileNotFoundException e) {
                        // If decoding fails, the exception message is shown in a short toast and
                        // the screen stays open without the animation.
                        Toast.makeText(ControlCodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onLoadError(final Context context, final Exception exception) {
                    // a failed security animation download is ignored; the ticket is still shown
                }

                @Override
                public void onLoadEnd(final Context context) {
                    super.onLoadEnd(context);
                    progressBar.setVisibility(View.GONE);
                    securityAnimationView.setVisibility(View.VISIBLE);
                }
            }).start();
        } else {
            // Without a ticket nothing can be shown, so the screen closes right after the toast.
            Toast.makeText(this, "Missing ticket data", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Click(R.id.day_color)
    protected void onCardClick() {
        finish();
    }

    @Override
    public void run() {
        if (ticket != null) {
            timerView.setText(getCountdownString());
            // Reposting after 1000 ms keeps the timer running until onPause clears the handler.
            handler.postDelayed(this, 1000);
        }
    }

    private String getCountdownString() {
        // For example, 125 seconds gives 2 minutes and 5 remaining seconds, shown as "02:05". At
        // 900 seconds or more, minutesPassed reaches 15 and the capped message is formatted with
        // 15.
        final int minutesPassed = ticket.getSecondsPassed() / 60;
        if (minutesPassed >= MAX_MINUTES_FROM_PURCHASE) {
            return String.format(getString(R.string.timer_extra_title), MAX_MINUTES_FROM_PURCHASE);
        } else {
            final int secondsPassed = ticket.getSecondsPassed() - (minutesPassed * 60);
            // Locale.UK keeps plain digits and two-digit zero padding whatever the device locale
            // is.
            return String.format(Locale.UK, "%02d", minutesPassed) +
                    ":" +
                    String.format(Locale.UK, "%02d", secondsPassed);
        }
    }
}

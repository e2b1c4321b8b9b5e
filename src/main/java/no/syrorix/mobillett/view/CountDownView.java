/*
 * A countdown panel for a ticket that has started. It is visible only while the ticket's countdown
 * duration has not yet run out since the start. bind reads the seconds left to start and the
 * countdown duration to set visibility, timer text, description text and an accessibility
 * description. The three TextViews are assigned by CountDownView_ once its layout is inflated, so
 * bind must run after that.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.CountDown;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.utility.FormatTools;

public class CountDownView extends RelativeLayout {
    protected TextView preText;

    protected TextView countdownTimerText;

    protected TextView timeToStartText;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setBackgroundResource(R.drawable.countdown_circle_background);
        setClipChildren(true);
        // Only bottom padding is added, by the dimension resource; the other sides are zero.
        setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.countdown_bottom_padding));
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Focusable, clickable and important for accessibility, so the panel can take focus and be
        // read out through the content description set in bind.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public void bind(Ticket ticket) {
        if (ticket != null && ticket.getCountDown() != null) {
            CountDown countDown = ticket.getCountDown();
            int visibility = View.GONE;
            // getSecondsLeftToStart() is negative once the ticket has started. Example: -30
            // (started 30 s ago) with a 120 s duration gives 120 > 30, so the panel shows. At -130
            // it hides.
            if (ticket.getSecondsLeftToStart() <= 0 && countDown.getDurationInSeconds() > -ticket.getSecondsLeftToStart()) {
                visibility = View.VISIBLE;
            }
            this.setVisibility(visibility);

            // Remaining countdown is start offset plus duration, e.g. -30 + 120 = 90 seconds. The
            // text is set even when the panel is hidden.
            countdownTimerText.setText(FormatTools.getCountdownString(getContext(), ticket.getSecondsLeftToStart() + countDown.getDurationInSeconds()));
            timeToStartText.setText(countDown.getDescription());
            // Reads the pre-text label, the remaining time as an accessibility string, and the
            // description, joined into one phrase.
            this.setContentDescription(preText.getText() + ":  " + FormatTools.secondsToTimeStringAccessibility(getContext(), ticket.getSecondsLeftToStart() + countDown.getDurationInSeconds()) + "." + countDown.getDescription());
        } else {
            // A null ticket or a ticket without a countdown hides the panel and leaves its texts
            // untouched.
            this.setVisibility(View.GONE);
        }

    }
}

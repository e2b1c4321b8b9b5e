/*
 * Draws a ticket's remaining validity as a text countdown and a bar whose width shrinks in the
 * last ninety minutes. bind stores the ticket and refreshes, and onMeasure refreshes again after
 * every measure because the bar width is taken from the measured width. Labels pick a days, hours
 * or hh:mm:ss form by seconds left, with status text for inactive and refunded tickets checked
 * first. The content description repeats what is shown for screen readers. The child fields must
 * be bound before bind or the first measure.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.utility.FormatTools;

public class TicketProgressBarView extends FrameLayout {

    protected ViewGroup titleWrapper;

    protected CandyBarView candyBarView;

    protected TextView remainingTimeView;

    protected TextView remainder_unit;

    protected TextView expiredView;

    protected ViewGroup candyBarWrapper;

    /**
     * 5400 s: at or below this many seconds left, the bar starts shrinking.
     */
    private static final int CANDYBAR_SHORTENING_THRESHOLD_IN_SECONDS = 90 * 60;

    /**
     * 21600 s: above this the countdown is shown in hours and the title is visible.
     */
    private static final int DISPLAY_COUNTDOWN_AS_HOURS_THRESHOLD_IN_SECONDS = 6 * 3600;

    /**
     * 129600 s: above this the countdown is shown in days.
     */
    private static final int DISPLAY_COUNTDOWN_AS_DAYS_THRESHOLD_IN_SECONDS = 36 * 3600;

    /**
     * Pixel width reserved for the label, subtracted from the measured width before sizing the
     * bar.
     */
    private int labelWidth;

    private Ticket ticket;

    public TicketProgressBarView(Context context) {
        this(context, null);
    }

    public TicketProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Starts hidden until a bound ticket has started; INVISIBLE keeps its space in the layout.
        setVisibility(INVISIBLE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        labelWidth = getResources().getDimensionPixelSize(R.dimen.progress_bar_label_width);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Called once the child fields are set, since it uses candyBarView.
     */
    protected void init() {
        candyBarView.run();
    }

    public void bind(Ticket ticket) {
        this.ticket = ticket;
        updateViews();
    }

    private void updateViews() {
        // A null ticket, or one with seconds to start above zero, hides the view, but labels and
        // progress are still updated.
        setVisibility(ticket != null && ticket.getSecondsLeftToStart() <= 0 ? VISIBLE : INVISIBLE);
        updateLabels();
        updateProgress();
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds: 3725 gives 01:02:05. Hours are
     * not capped at 24, so 360000 gives 100:00:00.
     */
    public String secondsToTimeString(int seconds) {
        final String hours =  String.format(Locale.getDefault(), "%02d", seconds / (60 * 60));
        final String minutes = String.format(Locale.getDefault(), "%02d", (seconds % (60 * 60)) / 60);
        final String secondsPart = String.format(Locale.getDefault(), "%02d", (seconds % (60 * 60)) % 60);
        return hours + ":" + minutes + ":" + secondsPart;
    }

    private void updateLabels() {
        if(ticket != null) {
            final int secondsLeft = ticket.getSecondsLeft();
            // The title shows only above six hours, that is, when the countdown is in hours or
            // days.
            titleWrapper.setVisibility(secondsLeft > DISPLAY_COUNTDOWN_AS_HOURS_THRESHOLD_IN_SECONDS ? VISIBLE : GONE);
            remainingTimeView.setVisibility(secondsLeft > 0 ? VISIBLE : INVISIBLE);
            expiredView.setVisibility(secondsLeft <= 0 ? VISIBLE : INVISIBLE);

            // The inactive and refunded checks run first. Their text goes into the expired label,
            // which is only visible when no seconds are left.
            if(Ticket.Status.INACTIVE.equals(ticket.getStatus())) {
                expiredView.setText(R.string.not_activated);
                setContentDescription(getContext().getString(R.string.not_activated));
            } else if(Ticket.Status.REFUNDED.equals(ticket.getStatus())) {
                expiredView.setText(R.string.refunded_ticket_text);
                setContentDescription(getContext().getString(R.string.refunded_ticket_text));
            } else if (secondsLeft > DISPLAY_COUNTDOWN_AS_DAYS_THRESHOLD_IN_SECONDS) {
                // Example: 144000 s (40 h) divides to 1.67 days, which truncates to 1 and becomes
                // 2 after adding one.
                final int originalDaysLeft = getWholeDaysLeft(secondsLeft);
                final int daysLeft = originalDaysLeft + 1; //This will round up to next whole number
                remainingTimeView.setText(String.valueOf(daysLeft));
                remainder_unit.setText(getResources().
                        getQuantityString(R.plurals.days_plurals, daysLeft, daysLeft));
                setContentDescription(remainingTimeView.getText() + " " + remainder_unit.getText()
                        + " " + getContext().getString(R.string.left));
            } else if (secondsLeft > DISPLAY_COUNTDOWN_AS_HOURS_THRESHOLD_IN_SECONDS) {
                // Truncates: 23400 s (6.5 h) shows 6.
                final int hoursLeft = getHoursLeft(secondsLeft);
                remainingTimeView.setText(String.valueOf(hoursLeft));
                remainder_unit.setText(getResources().
                        getQuantityString(R.plurals.hours_plurals, hoursLeft, hoursLeft));
                setContentDescription(remainingTimeView.getText() + " " + remainder_unit.getText()
                        + " " + getContext().getString(R.string.left));
            } else if(secondsLeft > 0) {
                // At six hours or less the time is shown as hh:mm:ss, for example 7500 s as
                // 02:05:00.
                remainingTimeView.setText(secondsToTimeString(secondsLeft));

                setContentDescription(FormatTools.secondsToTimeStringAccessibility(getContext(),
                        secondsLeft) + " " + getContext().getString(R.string.left));
            } else {
                remainingTimeView.setText("00:00:00");
                expiredView.setText(R.string.expired);
                setContentDescription(getContext().getString(R.string.expired));
            }

            // Appended after every branch, so each description ends with the hint to tap for the
            // control code.
            setContentDescription(getContentDescription() + ". " +
                    getContext().getString(R.string.click_to_show_control_code));
        } else {
            // No ticket: a placeholder time, no title and no description.
            remainingTimeView.setText("??:??");
            titleWrapper.setVisibility(GONE);
            setContentDescription(null);
        }
    }

    private void updateProgress() {
        // Skipped in the layout editor preview and when no ticket is bound, leaving the bar as
        // laid out.
        if(isInEditMode() || ticket == null) return;

        double percentage = 1d;
        // Above the threshold the bar is full. At or below it, seconds left are divided by the
        // threshold or the ticket's duration, whichever is smaller. A 60-minute ticket with 1800 s
        // left gives 0.5; a 2-hour ticket with 2700 s left gives 2700/5400 = 0.5.
        if (ticket.getSecondsLeft() <= CANDYBAR_SHORTENING_THRESHOLD_IN_SECONDS) {
            percentage = ticket.getSecondsLeft() /
                    (double) Math.min(CANDYBAR_SHORTENING_THRESHOLD_IN_SECONDS, ticket.getDurationInSeconds());
            percentage = clamp(percentage);
        }

        // The wrapper's parent must be a LinearLayout for this cast. Weight 0 makes the computed
        // pixel width take effect instead of a weighted share.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) candyBarWrapper.getLayoutParams();
        layoutParams.width = (int) ((getMeasuredWidth() - labelWidth) * percentage);
        layoutParams.weight = 0;

        candyBarWrapper.setLayoutParams(layoutParams);
    }

    private double clamp(double percentage) {
        // Keeps the fraction in 0..1, so the bar never exceeds the available width or goes
        // negative.
        return Math.max(0d, Math.min(1d, percentage));
    }

    private int getHoursLeft(int secondsLeft) {
        return (int)(secondsLeft / (60d * 60d));
    }

    private int getWholeDaysLeft(int secondsLeft) {
        return (int)(secondsLeft / (60d * 60d * 24d));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Refreshes after measuring because updateProgress reads getMeasuredWidth, which is only
        // known once measuring is done.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        updateViews();
    }
}

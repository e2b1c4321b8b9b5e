package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import no.syrorix.mobillett.model.Ticket;

/**
 * An overlay over a ticket card: an image, a message and a button, each given by the subclass for
 * the bound ticket.
 */
public abstract class BasicTicketOverlay extends RelativeLayout {

    /**
     * Null until bind() is called; the abstract getters read it.
     */
    protected Ticket ticket;

    protected ImageView overlayImage;

    protected TextView overlayText;

    protected Button overlayButton;

    public BasicTicketOverlay(Context context) {
        super(context);
    }

    public BasicTicketOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the views for the ticket bound so far; an image resource of 0 hides the image.
     */
    void init() {
        // 0 is the only value that means no image.
        int imageResource = getImageResource();
        overlayImage.setVisibility(imageResource == 0 ? GONE : VISIBLE);
        if (imageResource != 0) {
            overlayImage.setImageResource(imageResource);
        }
        overlayText.setText(getMessageText());
        // Unlike the image, the button text has no empty case: TextView.setText(int) throws for
        // resource 0.
        overlayButton.setText(getButtonText());
        overlayButton.setEnabled(isButtonEnabled());
    }

    /**
     * The ticket is stored before init() because the subclass getters depend on it.
     */
    public void bind(Ticket ticket) {
        this.ticket = ticket;
        init();
    }

    public Ticket getTicket() {
        return ticket;
    }

    /**
     * Always forwards to the subclass, which decides what a click does for the bound ticket.
     */
    void onOverlayButtonClick() {
        onButtonClick();
    }

    public abstract String getMessageText();

    @StringRes
    public abstract int getButtonText();

    @DrawableRes
    public abstract int getImageResource();

    public abstract boolean isButtonEnabled();

    public abstract void onButtonClick();
}

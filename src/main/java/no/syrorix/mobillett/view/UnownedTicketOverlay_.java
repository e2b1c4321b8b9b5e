/*
 * An UnownedTicketOverlay subclass that inflates basic_ticket_overlay_layout into itself on the
 * first onFinishInflate. It then assigns the image, text and button fields through the
 * AndroidAnnotations notifier. Constructors register the instance on its own notifier, and build
 * creates an instance and calls onFinishInflate directly for overlays made in code. The button's
 * clicks go to onOverlayButtonClick, and init runs once all three fields are set.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UnownedTicketOverlay_
    extends UnownedTicketOverlay
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation, which would add a second copy of the layout's children.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UnownedTicketOverlay_(Context context) {
        super(context);
        init_();
    }

    public UnownedTicketOverlay_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static UnownedTicketOverlay build(Context context) {
        UnownedTicketOverlay_ instance = new UnownedTicketOverlay_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the shared overlay layout with this view as parent before any lookups run.
            inflate(getContext(), R.layout.basic_ticket_overlay_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This swap-register-restore sequence ties this instance to its own notifier without
        // changing which notifier is current for others.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static UnownedTicketOverlay build(Context context, AttributeSet attrs) {
        UnownedTicketOverlay_ instance = new UnownedTicketOverlay_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        overlayImage = ((ImageView) hasViews.internalFindViewById(R.id.overlay_image));
        overlayText = ((TextView) hasViews.internalFindViewById(R.id.overlay_text));
        overlayButton = ((Button) hasViews.internalFindViewById(R.id.overlay_button));
        // The click handler is attached only when the layout contains the button; otherwise
        // overlayButton stays null and no handler is set.
        if (overlayButton!= null) {
            overlayButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onOverlayButtonClick();
                }
            });
        }
        // init is called last so it sees the image, text and button fields already assigned.
        init();
    }

}

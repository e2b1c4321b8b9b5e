/*
 * Turns InactiveTicketOverlay into a ready-to-use view filled from
 * R.layout.inactive_ticket_overlay. Each constructor registers the instance with its own
 * OnViewChangedNotifier. onFinishInflate then inflates the layout once and fires that notifier,
 * which calls onViewChanged. That looks up the overlay views, attaches the button's click handler
 * and finally runs the superclass's init(). The build factories are for creation in code, where no
 * inflater calls onFinishInflate.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InactiveTicketOverlay_
    extends InactiveTicketOverlay
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes onFinishInflate add the layout only once, even if both a build factory and the
     * framework call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InactiveTicketOverlay_(Context context) {
        super(context);
        init_();
    }

    public InactiveTicketOverlay_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate by hand because a view made with new never gets it from an inflater,
     * so the child views and fields would otherwise stay unset.
     */
    public static InactiveTicketOverlay build(Context context) {
        InactiveTicketOverlay_ instance = new InactiveTicketOverlay_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.inactive_ticket_overlay, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration only reaches the currently installed static notifier, so this instance's
        // notifier is swapped in, the listener added, and the previous one put back for any outer
        // view still being set up.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a wrong view type fails only where the result is assigned to a
        // typed field, and an id absent from the layout gives null.
        return ((T) findViewById(id));
    }

    public static InactiveTicketOverlay build(Context context, AttributeSet attrs) {
        InactiveTicketOverlay_ instance = new InactiveTicketOverlay_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        overlayImage = hasViews.internalFindViewById(R.id.overlay_image);
        overlayText = hasViews.internalFindViewById(R.id.overlay_text);
        overlayButton = hasViews.internalFindViewById(R.id.overlay_button);
        {
            // If the layout lacks this id, no click handler is attached and overlayButton stays
            // null.
            View view = hasViews.internalFindViewById(R.id.overlay_button);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        InactiveTicketOverlay_.this.onOverlayButtonClick();
                    }

                });
            }
        }
        // Runs last so the superclass's init() can rely on all three fields being assigned.
        init();
    }

}

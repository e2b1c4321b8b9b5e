/*
 * Builds the force-update screen. The constructors register the view with its own
 * OnViewChangedNotifier, and the first onFinishInflate inflates force_update_view and fires that
 * notifier. onViewChanged binds the notice and update button, attaches the two click handlers and
 * finally calls init to set the notice text. The build factories invoke onFinishInflate, so a view
 * made in code is fully set up on return; a view from XML gets the same call from the framework.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForceUpdateView_
    extends ForceUpdateView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and its handlers attached only once, even if onFinishInflate
     * runs twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ForceUpdateView_(Context context) {
        super(context);
        init_();
    }

    public ForceUpdateView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ForceUpdateView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ForceUpdateView build(Context context) {
        ForceUpdateView_ instance = new ForceUpdateView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.force_update_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration happens on this view's own notifier, then the previous static notifier is
        // put back so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static ForceUpdateView build(Context context, AttributeSet attrs) {
        ForceUpdateView_ instance = new ForceUpdateView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ForceUpdateView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ForceUpdateView_ instance = new ForceUpdateView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        updateNoticeView = ((TextView) hasViews.internalFindViewById(R.id.update_notice));
        updateButton = ((Button) hasViews.internalFindViewById(R.id.update_button));
        // The ticket-list button is only needed for its click, so it is looked up as a plain View
        // and not kept in a field.
        View view_to_ticket_list_button = hasViews.internalFindViewById(R.id.to_ticket_list_button);
        // Handlers are attached only when the layout contains the button, so a layout without it
        // simply offers no such action.
        if (updateButton!= null) {
            updateButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForceUpdateView_.this.onUpdateButtonClick();
                }

            });
        }
        if (view_to_ticket_list_button!= null) {
            view_to_ticket_list_button.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForceUpdateView_.this.onTicketListButtonClick();
                }

            });
        }
        // init comes after binding because it writes to updateNoticeView.
        init();
    }

}

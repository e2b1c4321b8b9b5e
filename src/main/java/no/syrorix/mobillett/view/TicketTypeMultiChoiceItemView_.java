/*
 * Concrete form of the multi-choice row: it inflates the row layout into itself and assigns the
 * parent's view fields. Each constructor calls `init_`, which registers the instance as a listener
 * on its own private notifier. `onFinishInflate` inflates the layout once and fires that notifier,
 * which runs `onViewChanged`. `onViewChanged` looks up each child by id and hooks the remove
 * button to `onRemoveButtonClick`. The layout inflater calls `onFinishInflate` for views created
 * from XML. The static `build` methods call it themselves for views created in code, so every path
 * ends with the fields set. `bind` is only usable after this sequence has run.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketTypeMultiChoiceItemView_ extends TicketTypeMultiChoiceItemView implements HasViews, OnViewChangedListener {
    /**
     * Makes `onFinishInflate` idempotent, so a second call does not inflate the layout again and
     * add a duplicate set of children.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TicketTypeMultiChoiceItemView_(Context context) {
        super(context);
        init_();
    }

    public TicketTypeMultiChoiceItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Views created in code are not given `onFinishInflate` by the inflater, so this factory calls
     * it so the instance has its children and fields set on return.
     */
    public static TicketTypeMultiChoiceItemView build(Context context) {
        TicketTypeMultiChoiceItemView_ instance = new TicketTypeMultiChoiceItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            // Passing `this` as the root attaches the inflated children directly to this
            // `RelativeLayout`.
            inflate(getContext(), R.layout.ticket_type_multi_choice_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent hook still runs on every call, including repeat calls that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier the current one so the registration below
        // lands on it, then restores the previous notifier. This keeps registrations from one view
        // from leaking into another view's notifier.
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks only within this view's own hierarchy, which holds the inflated layout's children.
        return findViewById(id);
    }

    public static TicketTypeMultiChoiceItemView build(Context context, AttributeSet attrs) {
        TicketTypeMultiChoiceItemView_ instance = new TicketTypeMultiChoiceItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public TicketTypeMultiChoiceItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static TicketTypeMultiChoiceItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TicketTypeMultiChoiceItemView_ instance = new TicketTypeMultiChoiceItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout ids have these widget types; a mismatch throws
        // `ClassCastException` here.
        imageView = (ImageView) hasViews.internalFindViewById(R.id.tickettype_image);
        ticketTypeView = (TextView) hasViews.internalFindViewById(R.id.tickettype_text);
        priceView = (TextView) hasViews.internalFindViewById(R.id.tickettype_price);
        amountView = (TextView) hasViews.internalFindViewById(R.id.amount);
        removeButton = (ImageButton) hasViews.internalFindViewById(R.id.remove_button);
        // The click hook is attached only if the layout contains a view with this id.
        if (removeButton != null) {
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TicketTypeMultiChoiceItemView_.this.onRemoveButtonClick();
                }
            });
        }
    }
}

/*
 * Concrete form of `TicketTypeView`: it inflates `ticket_type_view` into itself and assigns the
 * parent's wrapper, badge and name fields. Each constructor calls `init_`, which registers this
 * instance on its private notifier. `onFinishInflate` inflates once and fires that notifier, and
 * `onViewChanged` then looks up the children. It also routes wrapper clicks to
 * `onTicketTypeClick`, which opens the QR screen. The inflater calls `onFinishInflate` for
 * XML-created views, and the `build` factories call it for code-created ones.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketTypeView_ extends TicketTypeView implements HasViews, OnViewChangedListener {

	/**
	 * Keeps repeat `onFinishInflate` calls from inflating the layout a second time.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public TicketTypeView_(Context context) {
		super(context);
		init_();
	}

	/**
	 * Runs `onFinishInflate` itself, since code-created views do not get it from the inflater.
	 */
	public static TicketTypeView build(Context context) {
		TicketTypeView_ instance = new TicketTypeView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// Children are attached under this view, because it is passed as the root.
			inflate(getContext(), R.layout.ticket_type_view, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// The listener registers on this instance's notifier, and the previously current notifier
		// is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById(int id) {
		// The generic return type is inferred from the caller. The explicit casts in
		// `onViewChanged` check the actual class.
		return (T) findViewById(id);
	}

	public static TicketTypeView build(Context context, AttributeSet attrs) {
		TicketTypeView_ instance = new TicketTypeView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public TicketTypeView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static TicketTypeView build(Context context, AttributeSet attrs, int defStyle) {
		TicketTypeView_ instance = new TicketTypeView_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	public TicketTypeView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		wrapper = (ViewGroup) hasViews.internalFindViewById(R.id.ticket_type_wrapper);
		badge = (ImageView) hasViews.internalFindViewById(R.id.ticket_type_badge);
		ticketTypeName = (TextView) hasViews.internalFindViewById(R.id.ticket_type_name);
        // The tap target is the wrapper, not this view itself. Without that id in the layout, taps
        // never reach `onTicketTypeClick`.
        if (wrapper != null) {
            wrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TicketTypeView_.this.onTicketTypeClick();
                }
            });
        }
	}

}

/*
 * Concrete form of `TicketZoneView`: it inflates `ticket_zone_view` into itself and assigns the
 * parent's expiry and title fields. Each constructor calls `init_`, which registers the instance
 * on its own notifier. `onFinishInflate` inflates the layout once and fires the notifier, and
 * `onViewChanged` then finds the two text views by id. The `build` factories call
 * `onFinishInflate` for views created in code, and the inflater does so for XML-created ones.
 * `bind` from the parent can only run after this.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketZoneView_ extends TicketZoneView implements HasViews, OnViewChangedListener {

	/**
	 * Makes sure the layout is inflated no more than once per instance.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public TicketZoneView_(Context context) {
		super(context);
		init_();
	}

	/**
	 * Code-created instances only get their children through this explicit `onFinishInflate` call.
	 */
	public static TicketZoneView build(Context context) {
		TicketZoneView_ instance = new TicketZoneView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// The children of `ticket_zone_view` are appended to this `LinearLayout`, so they
			// stack vertically as set by the parent constructor.
			inflate(getContext(), R.layout.ticket_zone_view, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// The registration targets this instance's notifier, and the previous notifier is put back
		// before returning.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns the child with the given id from this view's own hierarchy, cast to whatever
		// type the caller expects.
		return (T) findViewById(id);
	}

	public static TicketZoneView build(Context context, AttributeSet attrs) {
		TicketZoneView_ instance = new TicketZoneView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public TicketZoneView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static TicketZoneView build(Context context, AttributeSet attrs, int defStyle) {
		TicketZoneView_ instance = new TicketZoneView_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	public TicketZoneView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// If either id is absent, the field stays null and `bind` fails when it uses it.
		expiry = (TextView) hasViews.internalFindViewById(R.id.ticket_expiry);
		zoneTextView = (TextView) hasViews.internalFindViewById(R.id.ticket_zone_text);
	}

}

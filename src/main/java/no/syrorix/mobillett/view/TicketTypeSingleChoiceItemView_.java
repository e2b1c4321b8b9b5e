/*
 * Concrete form of the single-choice row: it inflates its layout into itself and assigns the
 * parent's view fields. Each constructor calls `init_`, which registers the instance on its own
 * private notifier. `onFinishInflate` inflates the layout once, then fires that notifier so
 * `onViewChanged` looks up the seven child views by id. The inflater triggers this for XML-created
 * views, and the static `build` factories trigger it for views made in code. Unlike the
 * multi-choice row, no click listeners are installed here; checking happens through the
 * `Checkable` methods. `bind` and `setEnabled` from the parent are only safe after this has run.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketTypeSingleChoiceItemView_ extends TicketTypeSingleChoiceItemView implements HasViews, OnViewChangedListener {

	/**
	 * Guards against a second `onFinishInflate` adding a second copy of the layout.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public TicketTypeSingleChoiceItemView_(Context context) {
		super(context);
		init_();
	}

	/**
	 * Calls `onFinishInflate` directly because the inflater does not do so for views created in
	 * code.
	 */
	public static TicketTypeSingleChoiceItemView build(Context context) {
		TicketTypeSingleChoiceItemView_ instance = new TicketTypeSingleChoiceItemView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// The layout's children are attached to this view, because it is passed as the root.
			inflate(getContext(), R.layout.ticket_type_single_choice_item_view, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Swaps in this instance's notifier just long enough to register the listener, then puts
		// the previous one back.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById(int id) {
		// The unchecked cast returns whatever type the caller assigns to. The explicit casts in
		// `onViewChanged` then enforce the expected widget class.
		return (T) findViewById(id);
	}

	public static TicketTypeSingleChoiceItemView build(Context context, AttributeSet attrs) {
		TicketTypeSingleChoiceItemView_ instance = new TicketTypeSingleChoiceItemView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public TicketTypeSingleChoiceItemView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static TicketTypeSingleChoiceItemView build(Context context, AttributeSet attrs, int defStyle) {
		TicketTypeSingleChoiceItemView_ instance = new TicketTypeSingleChoiceItemView_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	public TicketTypeSingleChoiceItemView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// All of these ids must exist in the layout. A missing id leaves the field null, and the
		// parent's `setEnabled` dereferences it.
		wrapper = (ViewGroup) hasViews.internalFindViewById(R.id.wrapper);
		selectTicketButton = (RadioButton) hasViews.internalFindViewById(R.id.ticket_select);
		ticketTypeName = (TextView) hasViews.internalFindViewById(R.id.ticket_type_name);
		ticketTypePrice = (TextView) hasViews.internalFindViewById(R.id.ticket_type_price);
		disclaimerView = (TextView) hasViews.internalFindViewById(R.id.ticket_type_disclaimer);
		availabilityView = (TextView) hasViews.internalFindViewById(R.id.availability_time);
		blockSelection = (ImageView) hasViews.internalFindViewById(R.id.block_selection);
	}

}

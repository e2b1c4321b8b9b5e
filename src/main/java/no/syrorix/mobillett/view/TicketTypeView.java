/*
 * Shows one ticket's category name and pictogram badge. Tapping the wrapper opens a QR screen for
 * the ticket. The view stays invisible from construction until `bind` is called, except in the
 * layout editor. `bind` stores the ticket for the click handler, fills the name and badge, and
 * sets an accessibility description. The view fields and the wrapper click hook come from
 * `TicketTypeView_`.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.QrActivity_;
import no.syrorix.mobillett.model.Ticket;

public class TicketTypeView extends RelativeLayout {

	protected ViewGroup wrapper;

	protected ImageView badge;

	protected TextView ticketTypeName;

	/**
	 * Null until the first `bind`, which is why `onTicketTypeClick` checks it.
	 */
	private Ticket ticket;

	public TicketTypeView(Context context) {
		this(context, null, 0);
	}

	public TicketTypeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TicketTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// In the layout editor preview the view stays visible so it can be seen.
		if (!isInEditMode()) {
			setVisibility(INVISIBLE);
		}
	}

	public void bind(Ticket ticket) {
		setVisibility(VISIBLE);
		this.ticket = ticket;
		try {
			// When there is no pictogram link, bindInternal is skipped, so the name is set here;
			// the content description is still set.
			bindInternal(ticket.getCategoryName(), ticket.getPictogramLink().getUrl());
		} catch (NoSuchLinkException e) {
			ticketTypeName.setText(ticket.getCategoryName());
		}
		// Example: a category of "Adult" gives "Adult. " followed by the `click_to_show_qr` text.
		wrapper.setContentDescription(ticket.getCategoryName() + ". " + getContext().getString(R.string.click_to_show_qr));
	}

	private void bindInternal(String name, String pictogramUrl) {
		ticketTypeName.setText(name);
		try {
			// An empty URL skips loading entirely, leaving `badge` with whatever it showed before.
			if (!pictogramUrl.isEmpty()) {
				final Picasso picasso = Picasso.get();
				picasso.load(pictogramUrl)
						.into(badge);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onTicketTypeClick() {
		// Taps before any `bind`, and taps on tickets owned by another device, do nothing.
		if(null!=ticket && !ticket.isOwnedByOtherDevice()) {
			QrActivity_.intent(getContext()).ticket(ticket).start();
		}
	}

}

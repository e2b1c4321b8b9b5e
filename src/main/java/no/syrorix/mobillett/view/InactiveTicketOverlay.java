/*
 * Overlay shown over an inactive ticket. It supplies the inactive message and button title to
 * BasicTicketOverlay and forwards the button click as an activation request. The two-argument bind
 * stores the TicketMenuListener used on click; without one the click does nothing.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.listener.TicketMenuListener;
import no.syrorix.mobillett.model.Ticket;

public class InactiveTicketOverlay extends BasicTicketOverlay {

    private TicketMenuListener inactiveTicketInterface;

    public InactiveTicketOverlay(Context context) {
        super(context);
    }

    public InactiveTicketOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bind ticket.
     *
     * @param ticket the ticket.
     */
    @Override
    public void bind(final Ticket ticket) {
        super.bind(ticket);
        // Visible only when the status is INACTIVE; any other status hides it after the base
        // binding.
        setVisibility(ticket.getStatus().equals(Ticket.Status.INACTIVE) ? VISIBLE : GONE);
    }

    /**
     * Get overlay message text.
     *
     * @return text as string.
     */
    @Override
    public String getMessageText() {
        return getContext().getString(R.string.inactive_ticket_text);
    }

    @Override
    public int getButtonText() {
        return R.string.inactive_ticket_button_title;
    }

    @Override
    public int getImageResource() {
        // Returns 0, which is not a valid Android resource id, in place of an image resource.
        return 0;
    }

    @Override
    public boolean isButtonEnabled() {
        return true;
    }

    /**
     * Bind {@link Ticket}.
     *
     * @param ticket               to bind.
     * @param inactiveTicketInterface to callback.
     */
    public void bind(Ticket ticket, TicketMenuListener inactiveTicketInterface) {
        bind(ticket);
        // The listener is stored after binding, so it replaces any earlier one even when the same
        // ticket is bound again.
        this.inactiveTicketInterface = inactiveTicketInterface;
    }

    @Override
    public void onButtonClick() {
        if (inactiveTicketInterface != null) {
            inactiveTicketInterface.onActivateTicket(getTicket());
        }
    }

}

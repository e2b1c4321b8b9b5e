/*
 * Callbacks for five per-ticket actions: receipt, rebuy, move, send and activate, each given the
 * chosen ticket.
 */
package no.syrorix.mobillett.listener;

import no.syrorix.mobillett.model.Ticket;

public interface TicketMenuListener {

    void onSendReceipt(Ticket ticket);

    void onReBuyTicket(Ticket ticket);

    void onMoveTicket(Ticket ticket);

    void onSendTicket(Ticket ticket);

    void onActivateTicket(Ticket ticket);
}

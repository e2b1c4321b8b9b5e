/*
 * Response resource whose only content is a link to the moved ticket, typed so that resolving it
 * yields a Ticket.
 */
package no.syrorix.mobillett.model;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;

public class MovedTicketResponse extends Resource {


    public MovedTicketResponse() {
    }

    public Link<Ticket> getTicketLink() throws NoSuchLinkException {
        return getLink(Ticket.class, "ticket");
    }

}

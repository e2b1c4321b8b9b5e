/*
 * Server reply to a ticket order. It gives the new ticket id and reads named links for the
 * external payment app, the payment completion step, the web terminal and the info callback. Each
 * link getter throws NoSuchLinkException when the reply has no link of that name.
 */
package no.syrorix.mobillett.model;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;

public class TicketOrderResponse extends Resource {
    @SerializedName("ticketId")
    private String ticketId;

    public String getTicketId() {
        return ticketId;
    }

    public Link getPaymentAppLink() throws NoSuchLinkException {
        return getLink("externalPaymentAppUrl");
    }

    public Link getCompletePaymentLink() throws NoSuchLinkException {
        return getLink("completeExternalPaymentAppPaymentLink");
    }

    /**
     * Wraps the payment app URL in an ACTION_VIEW intent, so Android opens whichever app handles
     * that URL. It throws before any intent is built if the link is absent.
     */
    public Intent getPaymentAppIntent() throws NoSuchLinkException {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(getPaymentAppLink().getUrl()));
    }

    public Link getWebTerminalLink() throws NoSuchLinkException {
        return getLink("webTerminalUrl");
    }

    public Link getInfoCallbackLink() throws NoSuchLinkException {
        return getLink("externalPaymentAppInfoCallbackLink");
    }

}

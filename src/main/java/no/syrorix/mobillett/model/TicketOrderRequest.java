/*
 * Builds the body of a ticket order that Gson serializes. The constructor stores the payment
 * channel, turns the ticket selections into order elements and takes the operator from the first
 * selection. It copies the from and to ids only when a zone is selected. The card id and the
 * payment callback URL are added afterwards through the chaining setters.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TicketOrderRequest implements Serializable {

    @SerializedName("paymentChannelId")
    private String paymentChannelId;

    @SerializedName("cardId")
    private String cardId;

    @SerializedName("operatorId")
    private String operatorId;

    @SerializedName("nameOnTicket")
    private String nameOnTicket = "";

    @SerializedName("elements")
    private List<TicketOrderRequestElement> elements;

    @SerializedName("fromId")
    private String fromId;

    @SerializedName("toId")
    private String toId;

    @SerializedName("externalAppPaymentCallbackUrl")
    private String externalAppPaymentCallbackUrl;

    public TicketOrderRequest(List<TicketTypeSelection> ticketTypeSelections, User user,
                              String paymentChannelId, ZoneSelection zoneSelection) {
        this.paymentChannelId = paymentChannelId;
        setTicketTypeSelection(ticketTypeSelections);

        // When no zone is selected, fromId and toId stay null.
        if (zoneSelection.isZoneSelected()) {
            this.fromId = zoneSelection.getId(true);
            this.toId = zoneSelection.getId(false);
        }
    }

    public TicketOrderRequest setExternalAppPaymentCallbackUrl(String url) {
        externalAppPaymentCallbackUrl = url;
        return this;
    }

    public TicketOrderRequest setCreditCard(String id) {
        cardId = id;
        return this;
    }

    /**
     * Builds a new list on each call, so a second call replaces the elements instead of adding to
     * them. Only selections with a positive amount become elements. For example, adult 2 and child
     * 0 give one element: the adult type id with quantity 2.
     */
    public TicketOrderRequest setTicketTypeSelection(List<TicketTypeSelection> ticketTypeSelections) {
        elements = new ArrayList<>();

        for (TicketTypeSelection ticketTypeSelection : ticketTypeSelections) {
            if (ticketTypeSelection.getAmount() > 0) {
                elements.add(new TicketOrderRequestElement(
                        ticketTypeSelection.getTicketType().getId(),
                        ticketTypeSelection.getAmount()
                ));
            }
        }

        // The operator comes from the first selection even when its amount is zero. An empty list
        // or a missing category throws, and the catch leaves operatorId null.
        try {
            operatorId = ticketTypeSelections.get(0).getTicketTypeCategory().getOperatorId();
        } catch (Exception e) {
            operatorId = null;
        }

        return this;
    }
}

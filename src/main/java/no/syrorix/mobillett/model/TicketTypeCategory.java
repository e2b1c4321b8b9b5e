/*
 * Category of ticket types for one operator. It holds the maximum quantity, the allowed payment
 * channels and disclaimers. It links to its zone model, its icon and its ticket types. The
 * ticket-types link is given query parameters for the payment channel and the zone pair, so the
 * server can list only the types that fit that choice.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;
import no.syrorix.android.restserviceutils.resource.ResourceCollection;

public class TicketTypeCategory extends Resource {
    /**
     * Intent extra key for passing a category between Android components.
     */
    public static final String EXTRA_TICKET_TYPE_CATEGORY = "no.syrorix.mobillett.model.TicketTypeCategory.extra.TICKET_TYPE_CATEGORY";

    @SerializedName("id")
    private String id;

    @SerializedName("disclaimer")
    private String disclaimer;

    @SerializedName("operatorId")
    private String operatorId;

    @SerializedName("sortOrder")
    private int sortOrder;

    /**
     * Read by TicketTypeSelection as the upper limit for increase.
     */
    @SerializedName("maximumQuantity")
    private int maximumQuantity;

    @SerializedName("allowedPaymentChannels")
    private List<String> allowedPaymentChannels;

    @SerializedName("purchaseDisclaimer")
    private String purchaseDisclaimer;

    public Link<ZoneModel> getZoneModelLink() throws NoSuchLinkException {
        return getLink(ZoneModel.class, "zoneModel");
    }

    /**
     * Asks getLink for the concrete ResourceCollection_TicketType class, so the collection can be
     * deserialized. It then puts the three values on that link as query parameters. Null ids go
     * into the map unchanged.
     */
    public Link<ResourceCollection<TicketType>> getTicketTypesLink(String paymentChannelId,
                                                                   String fromId, String toId)
            throws NoSuchLinkException {
        Link ticketTypesLink = getLink(ResourceCollection_TicketType.class, "ticketTypes");
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("paymentChannel", paymentChannelId);
        queryParams.put("fromId", fromId);
        queryParams.put("toId", toId);

        ticketTypesLink.setQueryParams(queryParams);

        return ticketTypesLink;
    }

    public Link getIconLink() throws NoSuchLinkException {
        return getLink("icon");
    }

    public String getId() {
        return id;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    public int getMaximumQuantity() {
        return maximumQuantity;
    }

    /**
     * Null becomes an empty string, so the value can be displayed without a null check.
     */
    public String getDisclaimer() {
        return disclaimer == null ? "" : disclaimer;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getPurchaseDisclaimer() {
        return purchaseDisclaimer == null ? "" : purchaseDisclaimer;
    }
}

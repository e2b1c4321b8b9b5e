/*
 * Serializable body for a ticket rebuy. The constructor fixes the payment channel and card ids,
 * while the callback URL is set separately.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReBuyTicketOrderRequest implements Serializable {

    public ReBuyTicketOrderRequest(String paymentChannelId, String cardId) {
        this.paymentChannelId = paymentChannelId;
        this.cardId = cardId;
    }

    @SerializedName("paymentChannelId")
    private String paymentChannelId;

    @SerializedName("externalAppPaymentCallbackUrl")
    private String externalAppPaymentCallbackUrl;

    @SerializedName("cardId")
    private String cardId;

    /**
     * The constructor never sets the callback URL, so it stays null until this is called.
     */
    public void setExternalAppPaymentCallbackUrl(String externalAppPaymentCallbackUrl) {
        this.externalAppPaymentCallbackUrl = externalAppPaymentCallbackUrl;
    }
}

/*
 * Request body for topping up an account: an amount and a payment channel id, with an optional
 * card id and callback URL added through setters that return the same object so calls can be
 * chained.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountRefillRequest implements Serializable {

    @SerializedName("cardId")
    private String cardId;

    @SerializedName("amount")
    private double amount;

    @SerializedName("paymentChannelId")
    private String paymentChannelId;

    @SerializedName("externalAppPaymentCallbackUrl")
    private String externalAppPaymentCallbackUrl;

    @SerializedName("systemTime")
    private long systemTime;


    /**
     * systemTime is read once here, so it records when the request object was built, not when it
     * is later sent.
     */
    public AccountRefillRequest(double amount, String paymentChannelId) {
        this.amount = amount;
        this.paymentChannelId = paymentChannelId;
        this.systemTime = System.currentTimeMillis();
    }

    public AccountRefillRequest setCardId(String cardId) {
        this.cardId = cardId;
        return this;
    }

    public AccountRefillRequest setExternalAppPaymentCallbackUrl(String externalAppPaymentCallbackUrl) {
        this.externalAppPaymentCallbackUrl = externalAppPaymentCallbackUrl;
        return this;
    }

}

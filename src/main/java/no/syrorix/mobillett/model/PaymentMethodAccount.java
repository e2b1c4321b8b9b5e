/*
 * Stored-value account holding its balance, preset refill amounts, the allowed range for a custom
 * refill amount, a maximum balance and whether refills are allowed. It also has a refill link that
 * resolves to a TicketOrderResponse.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;

@SuppressWarnings("unused")
public class PaymentMethodAccount extends Resource {

    @SerializedName("id")
    protected String id;

    @SerializedName("name")
    protected String name;

    @SerializedName("balance")
    protected double balance;

    /**
     * getRefillAmounts returns a new empty list when the JSON has none, so callers need no null
     * check.
     */
    @SerializedName("refillAmounts")
    protected List<Integer> refillAmounts;

    /**
     * Both custom amount limits stay 0 when they are absent from the JSON.
     */
    @SerializedName("refillCustomAmountMinimum")
    protected int refillMin;

    @SerializedName("refillCustomAmountMaximum")
    protected int refillMax;

    // boolean indicating if a user can make refills to account
    @SerializedName("isRefillAllowed")
    protected boolean isRefillAllowed;

    @SerializedName("refillAccountMaximumBalance")
    protected int balanceMax;


    public Link<TicketOrderResponse> getRefillLink() throws NoSuchLinkException {
        return getLink(TicketOrderResponse.class, "refill");
    }

    public double getBalance() {
        return balance;
    }

    public List<Integer> getRefillAmounts() {
        return refillAmounts == null ? new ArrayList<Integer>() : refillAmounts;
    }

    public int getRefillMax() {
        return refillMax;
    }

    public int getRefillMin() {
        return refillMin;
    }

    public int getBalanceMax() {
        return balanceMax;
    }

    public String getName() {
        return name;
    }
}

/*
 * Serializable ticket line item read from JSON: a quantity, a name, a flag for showing the
 * quantity, and a float amount filled from the JSON key "price", so getAmount returns that price.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TicketElement implements Serializable {
    @SerializedName("quantity")
    private int quantity;

    @SerializedName("price")
    private float amount;

    @SerializedName("name")
    private String name;

    @SerializedName("isQuantityVisible")
    private boolean isQuantityVisible;

    public int getQuantity() {
        return quantity;
    }

    public float getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public boolean isQuantityVisible() {
        return isQuantityVisible;
    }
}

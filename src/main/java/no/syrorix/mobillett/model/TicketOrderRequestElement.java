/*
 * One line of a ticket order, serialized as a ticket type id and a quantity.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class TicketOrderRequestElement implements Serializable {

    @SerializedName("typeId")
    private String typeId;

    @SerializedName("quantity")
    private int quantity;

    public TicketOrderRequestElement(String typeId, int quantity) {
        this.typeId = typeId;
        this.quantity = quantity;
    }
}

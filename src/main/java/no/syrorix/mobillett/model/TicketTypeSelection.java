/*
 * How many tickets of one type in one category the user wants to buy. The category's maximum
 * quantity sets the upper limit, and zero is the lower limit. The stepping methods clamp to these
 * limits, but setAmount does not. A selection can take its amount back from an earlier list, and
 * it formats itself as a purchase line using the discounted price.
 */
package no.syrorix.mobillett.model;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.utility.FormatTools;

public class TicketTypeSelection implements Serializable {

    private final TicketTypeCategory ticketTypeCategory;
    private TicketType ticketType;
    /**
     * Fixed when the selection is built; later changes to the category do not affect it.
     */
    private final int maxAmount;
    private final int minAmount;
    private int amount;

    public TicketTypeSelection(TicketTypeCategory ticketTypeCategory,
                               TicketType ticketType) {
        this.ticketTypeCategory = ticketTypeCategory;
        this.ticketType = ticketType;
        this.maxAmount = ticketTypeCategory.getMaximumQuantity();
        this.minAmount = 0;
        this.amount = 0;
    }

    /**
     * Starts at an amount of 1 instead of 0.
     */
    public static TicketTypeSelection getSingleSelection(TicketTypeCategory ticketTypeCategory,
                                                         TicketType ticketType) {
        TicketTypeSelection ticketTypeSelection = new TicketTypeSelection(ticketTypeCategory, ticketType);
        ticketTypeSelection.setAmount(1);
        return ticketTypeSelection;
    }

    public TicketType getTicketType() {
        return ticketType;
    }
    public TicketTypeCategory getTicketTypeCategory() {
        return ticketTypeCategory;
    }
    public int getAmount() {
        return amount;
    }

    public void increase() {
        // Increments first, then clamps. For example, with amount 3 and a maximum of 3, the result
        // stays 3. With a maximum of 0, the amount stays 0.
        amount = Math.min(++amount, maxAmount);
    }

    public void decrease() {
        // Decrements, then clamps at the lower limit, so the amount never goes below zero through
        // this method.
        amount = Math.max(--amount, minAmount);
    }

    /**
     * Stores the value as given, without the limits that increase and decrease apply.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * The string template gets the amount, the ticket type name and the unit price after discount,
     * formatted as money.
     */
    public String toString(Context context) {
        return String.format(
                context.getString(R.string.msg_purchase_item_template),
                getAmount(),
                ticketType.getName(),
                FormatTools.monetary(ticketType.getPriceAfterDiscount())
        );
    }

    /**
     * Matches by ticket type name, not id, and takes the first earlier selection with a positive
     * amount. If there is no match or the list is null, the current amount stays. Returns this so
     * the call can be chained.
     */
    public TicketTypeSelection restoreSelection(List<TicketTypeSelection> restoredSelections) {
        if (restoredSelections != null) {
            for (TicketTypeSelection restoredSelection : restoredSelections) {
                if (restoredSelection.getAmount() > 0 &&
                        restoredSelection.getTicketType().getName().equals(
                                ticketType.getName())) {
                    setAmount(restoredSelection.getAmount());
                    break;
                }
            }
        }
        return this;
    }
}

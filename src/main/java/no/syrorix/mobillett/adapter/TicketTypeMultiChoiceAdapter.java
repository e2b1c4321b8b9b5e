/*
 * Lists ticket type selections with per-row amounts as TicketTypeMultiChoiceItemView rows and
 * forwards each row's remove click to a listener set by the caller. resetCounters zeroes every
 * amount and redraws the whole list. getSumAfterDiscount totals the discounted price times the
 * amount across all original items, whether or not they are filtered out.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.model.TicketTypeSelection;
import no.syrorix.mobillett.view.TicketTypeMultiChoiceItemView;
import no.syrorix.mobillett.view.TicketTypeMultiChoiceItemView_;

public class TicketTypeMultiChoiceAdapter extends RecyclerViewAdapterBase<TicketTypeSelection, TicketTypeMultiChoiceItemView>
{
    Context context;

    private OnItemClickListener<TicketTypeSelection, TicketTypeMultiChoiceItemView> listener;

    @Override
    protected TicketTypeMultiChoiceItemView onCreateItemView(ViewGroup parent, int viewType)
    {
        return TicketTypeMultiChoiceItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(final ViewWrapper<TicketTypeSelection, TicketTypeMultiChoiceItemView> holder, int position)
    {
        super.onBindViewHolder(holder, position);
        // Taken from the filtered list, which matches the position the base bind used.
        final TicketTypeSelection item = filteredItems.get(position);

        // The position is read when the click happens rather than captured at bind time, so it
        // stays correct after the list moves; the item is the one bound to this row.
        holder.getView().setOnRemoveClickListener(() ->
        {
            // Remove clicks made before a listener is set are dropped.
            if (listener != null)
            {
                listener.onItemClick(holder.getAdapterPosition(), holder.getView(), item);
            }
        });
    }

    public void setOnItemRemoveClickListener(OnItemClickListener<TicketTypeSelection, TicketTypeMultiChoiceItemView> listener)
    {
        this.listener = listener;
    }

    public void resetCounters()
    {
        for (TicketTypeSelection item : originalItems)
        {
            // Amounts in items hidden by the filter are reset as well.
            item.setAmount(0);
        }

        notifyDataSetChanged();
    }

    public double getSumAfterDiscount()
    {
        double total = 0.0;
        for (TicketTypeSelection selection : originalItems)
        {
            // For example, selections priced 30.0 and 15.5 after discount, with amounts 2 and 1,
            // give 60.0 + 15.5 = 75.5. The sum is a double, so fractional prices can carry
            // rounding error.
            total += selection.getTicketType().getPriceAfterDiscount() * selection.getAmount();
        }

        return total;
    }
}

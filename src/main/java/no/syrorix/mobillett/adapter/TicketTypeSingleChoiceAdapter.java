/*
 * Shows ticket type selections as TicketTypeSingleChoiceItemView rows, where a row counts as
 * chosen when its amount is above zero. Binding is done here instead of in the base class. Each
 * view is bound to its filtered item and gets a click listener that checks it only when the ticket
 * type is available now, and its checked state is set from the amount. getChosenTicketType returns
 * the first original item with a positive amount, or null.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeSelection;
import no.syrorix.mobillett.view.TicketTypeSingleChoiceItemView;
import no.syrorix.mobillett.view.TicketTypeSingleChoiceItemView_;

public class TicketTypeSingleChoiceAdapter extends RecyclerViewAdapterBase<TicketTypeSelection, TicketTypeSingleChoiceItemView>
{
    protected Context context;

    @Override
    protected TicketTypeSingleChoiceItemView onCreateItemView(ViewGroup parent, int viewType)
    {
        return TicketTypeSingleChoiceItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<TicketTypeSelection, TicketTypeSingleChoiceItemView> holder, int position)
    {
        final TicketTypeSingleChoiceItemView view = holder.getView();

        final TicketTypeSelection selection = filteredItems.get(position);

        view.bind(selection);

        // Clicks on ticket types that are not available now are ignored. For available ones, the
        // view is checked and the base onItemClick gets the row's current adapter position.
        view.setOnClickListener(v ->
        {
            if (selection.getTicketType().isAvailableAtCurrentTime())
            {
                view.setChecked(true);
                onItemClick(holder.getAdapterPosition(), view, selection);
            }
        });

        // The checked state comes from the bound item.
        view.setChecked(selection.getAmount() > 0);
    }

    /**
     * Only rows whose amount was above zero get redrawn, at their place in the shown list.
     */
    public void resetCounters()
    {
        for (int i = 0; i < originalItems.size(); i++)
        {
            TicketTypeSelection item = originalItems.get(i);

            if (item.getAmount() > 0)
            {
                item.setAmount(0);
                // Hidden items still have their amount reset, and the redraw position is looked up
                // in the shown list because that is what the RecyclerView displays.
                notifyItemChanged(filteredItems.indexOf(item), item);
            }
        }
    }

    /**
     * Scans in original order, so if more than one selection has a positive amount the first one
     * wins; returns null when none does.
     */
    public TicketType getChosenTicketType()
    {
        for (TicketTypeSelection selection : originalItems)
        {
            if (selection.getAmount() > 0)
            {
                return selection.getTicketType();
            }
        }

        return null;
    }
}

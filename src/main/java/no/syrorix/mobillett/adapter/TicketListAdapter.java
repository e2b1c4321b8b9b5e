/*
 * Shows tickets as TicketItemView rows and filters them by whether each ticket is active. A mode
 * of true keeps the active tickets, and false keeps the rest. Every row gets the shared
 * TicketMenuListener before the base bind runs.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.List;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.listener.TicketMenuListener;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.view.TicketItemView;
import no.syrorix.mobillett.view.TicketItemView_;

public class TicketListAdapter extends RecyclerViewAdapterBase<Ticket, TicketItemView>
{
    protected Context context;

    private TicketMenuListener listener;

    /**
     * Selects which tickets getFilteredItems keeps: true for active ones, false for inactive ones.
     */
    private boolean mode;

    @Override
    protected TicketItemView onCreateItemView(ViewGroup parent, int viewType)
    {
        return TicketItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(final ViewWrapper<Ticket, TicketItemView> holder, int position)
    {
        holder.getView().setListener(listener);
        super.onBindViewHolder(holder, position);
    }

    public void setListener(TicketMenuListener listener)
    {
        this.listener = listener;
    }

    /**
     * Only stores the flag; the shown list reflects it only once getFilteredItems runs again.
     */
    public void setMode(boolean mode)
    {
        this.mode = mode;
    }

    @Override
    protected List<Ticket> getFilteredItems(String filterString)
    {
        // filterString is ignored, and the result is every original ticket whose isActive(context)
        // equals mode. For example, with mode false and tickets A (active) and B (inactive), only
        // B is kept.
        return Stream.of(originalItems)
                .filter(ticket -> mode && ticket.isActive(context) || !mode && !ticket.isActive(context))
                .collect(Collectors.toList());
    }
}

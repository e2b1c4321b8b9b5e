/*
 * Lists SubUser items as SubUserItemView rows and hands one shared click listener to every row
 * when it is bound.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.model.SubUser;
import no.syrorix.mobillett.view.SubUserItemView;
import no.syrorix.mobillett.view.SubUserItemView_;

public class SubUserAdapter extends RecyclerViewAdapterBase<SubUser, SubUserItemView>
{
    protected Context context;

    /**
     * Shared by all rows and null until setSubUserListener is called.
     */
    private SubUserItemView.SubUserClickListener listener;

    @Override
    protected SubUserItemView onCreateItemView(ViewGroup parent, int viewType)
    {
        return SubUserItemView_.build(context);
    }

    /**
     * Rows bound before this call keep the earlier listener until they are bound again, because
     * nothing here triggers a redraw.
     */
    public void setSubUserListener(SubUserItemView.SubUserClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ViewWrapper<SubUser, SubUserItemView> holder, int position)
    {
        super.onBindViewHolder(holder, position);
        // Set after the base bind on every bind, so recycled views always carry the current
        // listener, or null if none was set.
        holder.getView().setListener(listener);
    }
}

/*
 * Displays Listable entries as SubMenuItemView rows, building each row view from the context
 * field.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.mobillett.view.SubMenuItemView;
import no.syrorix.mobillett.view.SubMenuItemView_;

public class SubMenuAdapter extends RecyclerViewAdapterBase<Listable, SubMenuItemView>
{

    /**
     * Has to be assigned before rows are created, since onCreateItemView passes it straight to the
     * view builder.
     */
    protected Context context;

    @Override
    protected SubMenuItemView onCreateItemView(ViewGroup parent, int viewType)
    {
        return SubMenuItemView_.build(context);
    }
}

/*
 * Shows items of any type T as SingleLineItemView rows, each built from the context field.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.view.SingleLineItemView;
import no.syrorix.mobillett.view.SingleLineItemView_;

public class SingleLineItemAdapter<T> extends RecyclerViewAdapterBase<T, SingleLineItemView<T>>
{
    /**
     * Must be assigned before the RecyclerView asks for its first row, since every row view is
     * built from it.
     */
    protected Context context;

    @Override
    protected SingleLineItemView<T> onCreateItemView(ViewGroup parent, int viewType)
    {
        return SingleLineItemView_.build(context);
    }
}

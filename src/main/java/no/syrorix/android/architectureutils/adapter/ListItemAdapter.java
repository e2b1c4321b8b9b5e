/*
 * Supplies RecyclerViewAdapterBase with its rows: each is a ListItemView_ built from the injected
 * root context, while binding, clicks and filtering stay in the base class.
 */
package no.syrorix.android.architectureutils.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.android.architectureutils.view.ListItemView;
import no.syrorix.android.architectureutils.view.ListItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Adapter that shows {@link Listable} items in {@link ListItemView} rows.
 */
@EBean
public class ListItemAdapter extends RecyclerViewAdapterBase<Listable, ListItemView> {

    @RootContext
    protected Context context;

    @Override
    protected ListItemView onCreateItemView(ViewGroup parent, int viewType) {
        // parent and viewType are unused, so every row is the same kind of view.
        return ListItemView_.build(context);
    }
}

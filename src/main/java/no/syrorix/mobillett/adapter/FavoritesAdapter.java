/*
 * Recycler adapter for Favorite items; each row is a FavoriteItemView built from the context
 * field, so that field must be set before the first row is created.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.model.Favorite;
import no.syrorix.mobillett.view.FavoriteItemView;
import no.syrorix.mobillett.view.FavoriteItemView_;

public class FavoritesAdapter extends RecyclerViewAdapterBase<Favorite, FavoriteItemView>
{

    protected Context context;

    @Override
    protected FavoriteItemView onCreateItemView(ViewGroup parent, int viewType) {
        return FavoriteItemView_.build(context);
    }

}

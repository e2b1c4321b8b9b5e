/*
 * Creates FavoritesAdapter instances through getInstance_; each constructor stores the given
 * context, and init_ copies it into the inherited context field that onCreateItemView builds rows
 * with.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class FavoritesAdapter_ extends FavoritesAdapter {
    
    private Context context_;
    private Object rootFragment_;
    
    private FavoritesAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private FavoritesAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static FavoritesAdapter_ getInstance_(Context context) {
        return new FavoritesAdapter_(context);
    }

    public static FavoritesAdapter_ getInstance_(Context context, Object rootFragment) {
        return new FavoritesAdapter_(context, rootFragment);
    }

    private void init_() {
        this.context = context_;
    }

    /**
     * Only rows created after this call get the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

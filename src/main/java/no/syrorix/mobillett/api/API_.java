/*
 * Each getInstance_ call builds a separate API, and init_ copies the context into API.context.
 * getRoot, getPrefs and getAuthedPicasso all read that field, so it must be set before they run.
 */
package no.syrorix.mobillett.api;

import android.content.Context;

/**
 * Context holder for API; obtain it through getInstance_.
 */
public final class API_ extends API {

    private Context context_;
    private Object rootFragment_;

    private API_(Context context) {
        context_ = context;
        init_();
    }

    private API_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static API_ getInstance_(Context context) {
        return new API_(context);
    }

    public static API_ getInstance_(Context context, Object rootFragment) {
        return new API_(context, rootFragment);
    }

    private void init_() {
        this.context = context_;
    }

}

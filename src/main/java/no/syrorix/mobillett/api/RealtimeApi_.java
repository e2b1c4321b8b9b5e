/*
 * Each getInstance_ call yields a new RealtimeApi with its own RealtimeService_ client.
 */
package no.syrorix.mobillett.api;

import android.content.Context;

/**
 * Obtained only through getInstance_; sets the context and the REST client, then runs init().
 */
public final class RealtimeApi_ extends RealtimeApi {

    private Context context_;
    private Object rootFragment_;

    private RealtimeApi_(Context context) {
        context_ = context;
        init_();
    }

    private RealtimeApi_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static RealtimeApi_ getInstance_(Context context) {
        return new RealtimeApi_(context);
    }

    public static RealtimeApi_ getInstance_(Context context, Object rootFragment) {
        return new RealtimeApi_(context, rootFragment);
    }

    private void init_() {
        this.ctx = context_;
        this.srv = new RealtimeService_(context_);
        // init() runs last, so ctx and srv are already set when it runs. The service's root URL
        // starts empty until something sets it.
        init();
    }

}

/*
 * Builds RealtimeDepartureAdapter instances through two static factories and copies the supplied
 * Context into the inherited ctx field during construction.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class RealtimeDepartureAdapter_
        extends RealtimeDepartureAdapter {

    private Context context_;
    private Object rootFragment_;

    /**
     * Both constructors end in init_, so ctx already holds the context when the factory returns.
     */
    private RealtimeDepartureAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private RealtimeDepartureAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static RealtimeDepartureAdapter_ getInstance_(Context context) {
        return new RealtimeDepartureAdapter_(context);
    }

    public static RealtimeDepartureAdapter_ getInstance_(Context context, Object rootFragment) {
        return new RealtimeDepartureAdapter_(context, rootFragment);
    }

    /**
     * ctx is the only inherited field written here.
     */
    private void init_() {
        ctx = context_;
    }

    /**
     * Stores the new context and copies it into ctx again; nothing else in this class changes ctx
     * after construction.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

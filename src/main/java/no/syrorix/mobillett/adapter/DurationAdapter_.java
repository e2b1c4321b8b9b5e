/*
 * Creates DurationAdapter instances through getInstance_; each constructor keeps the given
 * context, and init_ writes it into the package-level context field used for row creation and for
 * the announcements in setSelectedIndex.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class DurationAdapter_ extends DurationAdapter {
    
    private Context context_;
    private Object rootFragment_;
    
    private DurationAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private DurationAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static DurationAdapter_ getInstance_(Context context) {
        return new DurationAdapter_(context);
    }

    public static DurationAdapter_ getInstance_(Context context, Object rootFragment) {
        return new DurationAdapter_(context, rootFragment);
    }

    private void init_() {
        this.context = context_;
    }

    /**
     * Later rows and announcements use the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Creates LocalGuideAdapter instances through getInstance_. Each constructor stores the context
 * and runs init_, which sets the inherited context field and then calls afterInject, so a new
 * adapter already holds its five placeholder items.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class LocalGuideAdapter_ extends LocalGuideAdapter {
    
    private Context context_;
    private Object rootFragment_;
    
    private LocalGuideAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private LocalGuideAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static LocalGuideAdapter_ getInstance_(Context context) {
        return new LocalGuideAdapter_(context);
    }

    public static LocalGuideAdapter_ getInstance_(Context context, Object rootFragment) {
        return new LocalGuideAdapter_(context, rootFragment);
    }

    private void init_() {
        // Assigned before afterInject, so the context is in place by the time those items need row
        // views.
        this.context = context_;
        afterInject();
    }

    /**
     * Swaps the context only; afterInject does not run again, so no placeholder items are added.
     */
    public void rebind(Context context) {
        context_ = context;
        this.context = context_;
    }

}

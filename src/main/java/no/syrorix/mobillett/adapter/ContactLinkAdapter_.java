/*
 * Creates ContactLinkAdapter instances through getInstance_; each constructor stores the given
 * context, and init_ copies it into the inherited context field that row views are built from.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class ContactLinkAdapter_ extends ContactLinkAdapter {
    
    private Context context_;
    private Object rootFragment_;
    
    private ContactLinkAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private ContactLinkAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ContactLinkAdapter_ getInstance_(Context context) {
        return new ContactLinkAdapter_(context);
    }

    public static ContactLinkAdapter_ getInstance_(Context context, Object rootFragment) {
        return new ContactLinkAdapter_(context, rootFragment);
    }

    private void init_() {
        this.context = context_;
    }

    /**
     * Replaces the context for rows created afterwards; rows already built keep views made with
     * the old context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Creates CountryCodeAdapter instances through getInstance_; each constructor keeps the given
 * context, and init_ writes it into the inherited package-level context field that row creation
 * reads.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class CountryCodeAdapter_ extends CountryCodeAdapter {
    
    private Context context_;
    private Object rootFragment_;
    
    private CountryCodeAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private CountryCodeAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static CountryCodeAdapter_ getInstance_(Context context) {
        return new CountryCodeAdapter_(context);
    }

    public static CountryCodeAdapter_ getInstance_(Context context, Object rootFragment) {
        return new CountryCodeAdapter_(context, rootFragment);
    }

    private void init_() {
        this.context = context_;
    }

    /**
     * Later rows are built with the new context; existing rows keep their views.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

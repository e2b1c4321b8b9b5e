/*
 * Creates CreditCardPaymentAdapter instances through getInstance_; each constructor stores the
 * context it is given, and init_ copies it into the inherited context field that onCreateItemView
 * passes to each row view.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class CreditCardPaymentAdapter_ extends CreditCardPaymentAdapter {
    
    private Context context_;
    private Object rootFragment_;
    
    private CreditCardPaymentAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private CreditCardPaymentAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static CreditCardPaymentAdapter_ getInstance_(Context context) {
        return new CreditCardPaymentAdapter_(context);
    }

    public static CreditCardPaymentAdapter_ getInstance_(Context context, Object rootFragment) {
        return new CreditCardPaymentAdapter_(context, rootFragment);
    }

    private void init_() {
        this.context = context_;
    }

    /**
     * Only rows created after this call use the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

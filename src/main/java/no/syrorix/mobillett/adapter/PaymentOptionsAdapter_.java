/*
 * Creates PaymentOptionsAdapter instances through static factories and copies the given Context
 * into the inherited context field. Both loadPaymentChannels and row creation read that field.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class PaymentOptionsAdapter_
    extends PaymentOptionsAdapter {
  private Context context_;
  private Object rootFragment_;

  /**
   * The context is stored and init_ runs inside the constructor, so the adapter can load channels
   * right after getInstance_ returns.
   */
  private PaymentOptionsAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private PaymentOptionsAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static PaymentOptionsAdapter_ getInstance_(Context context) {
    return new PaymentOptionsAdapter_(context);
  }

  public static PaymentOptionsAdapter_ getInstance_(Context context, Object rootFragment) {
    return new PaymentOptionsAdapter_(context, rootFragment);
  }

  private void init_() {
    context = context_;
  }

  /**
   * Replaces the context used by later loads and newly created rows; nothing is reloaded or
   * redrawn here.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}

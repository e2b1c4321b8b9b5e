/*
 * Creates SingleLineItemAdapter instances for any element type through static factories, copying
 * the given Context into the inherited context field that row creation reads.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class SingleLineItemAdapter_<T>
    extends SingleLineItemAdapter<T> {
  private Context context_;
  private Object rootFragment_;

  private SingleLineItemAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private SingleLineItemAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  /**
   * The element type T_ is inferred at the call site, and each call returns a new adapter rather
   * than a shared one.
   */
  public static <T_ extends Object> SingleLineItemAdapter_<T_> getInstance_(Context context) {
    return new SingleLineItemAdapter_<T_>(context);
  }

  public static <T_ extends Object> SingleLineItemAdapter_<T_> getInstance_(Context context,
      Object rootFragment) {
    return new SingleLineItemAdapter_<T_>(context, rootFragment);
  }

  /**
   * Copies the stored context into the inherited field that onCreateItemView reads.
   */
  private void init_() {
    context = context_;
  }

  /**
   * Replaces the context for rows created after this call; existing rows are left untouched.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}

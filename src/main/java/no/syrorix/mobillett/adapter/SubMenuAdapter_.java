/*
 * Creates SubMenuAdapter instances through static factories and copies the given Context into the
 * inherited context field used when rows are built.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class SubMenuAdapter_
    extends SubMenuAdapter {
  private Context context_;
  private Object rootFragment_;

  /**
   * init_ runs inside the constructor, so the field is set before any row can be requested.
   */
  private SubMenuAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private SubMenuAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static SubMenuAdapter_ getInstance_(Context context) {
    return new SubMenuAdapter_(context);
  }

  public static SubMenuAdapter_ getInstance_(Context context, Object rootFragment) {
    return new SubMenuAdapter_(context, rootFragment);
  }

  private void init_() {
    context = context_;
  }

  /**
   * Changes the context only for rows built after this call; nothing is redrawn.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}

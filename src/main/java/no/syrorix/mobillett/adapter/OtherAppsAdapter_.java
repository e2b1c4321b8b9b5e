/*
 * Creates OtherAppsAdapter instances through static factories and copies the given Context into
 * the inherited context field that row creation reads.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class OtherAppsAdapter_
    extends OtherAppsAdapter {
  private Context context_;
  private Object rootFragment_;

  /**
   * Each constructor stores the context and then calls init_, so the inherited field is filled
   * before the factory returns.
   */
  private OtherAppsAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private OtherAppsAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static OtherAppsAdapter_ getInstance_(Context context) {
    return new OtherAppsAdapter_(context);
  }

  public static OtherAppsAdapter_ getInstance_(Context context, Object rootFragment) {
    return new OtherAppsAdapter_(context, rootFragment);
  }

  private void init_() {
    context = context_;
  }

  /**
   * Swaps in a new context for rows created from now on; rows already built are not rebuilt here.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}

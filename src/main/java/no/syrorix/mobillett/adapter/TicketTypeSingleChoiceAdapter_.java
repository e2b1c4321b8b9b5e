/*
 * Creates TicketTypeSingleChoiceAdapter instances through static factories and copies the given
 * Context into the inherited context field that row creation reads.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class TicketTypeSingleChoiceAdapter_
    extends TicketTypeSingleChoiceAdapter {
  private Context context_;
  private Object rootFragment_;

  /**
   * init_ runs inside the constructor, so the field is set before any row is requested.
   */
  private TicketTypeSingleChoiceAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private TicketTypeSingleChoiceAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static TicketTypeSingleChoiceAdapter_ getInstance_(Context context) {
    return new TicketTypeSingleChoiceAdapter_(context);
  }

  public static TicketTypeSingleChoiceAdapter_ getInstance_(Context context, Object rootFragment) {
    return new TicketTypeSingleChoiceAdapter_(context, rootFragment);
  }

  private void init_() {
    context = context_;
  }

  /**
   * Replaces the context for rows created from now on; chosen amounts and existing rows are not
   * touched.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}

/*
 * Creates TicketListAdapter instances through static factories and copies the given Context into
 * the inherited context field, which is used both for row creation and for the isActive filter.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class TicketListAdapter_
    extends TicketListAdapter {
  private Context context_;
  private Object rootFragment_;

  private TicketListAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private TicketListAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static TicketListAdapter_ getInstance_(Context context) {
    return new TicketListAdapter_(context);
  }

  public static TicketListAdapter_ getInstance_(Context context, Object rootFragment) {
    return new TicketListAdapter_(context, rootFragment);
  }

  private void init_() {
    context = context_;
  }

  /**
   * Replaces the context used by later filtering and newly created rows; the current list is not
   * refiltered.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}

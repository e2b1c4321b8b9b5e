/*
 * A row for a saved favorite. bind passes the title to a HeaderView, makes the zone layout
 * visible, and shows the names of the from and to zones of the favorite's selection through
 * getName(true) and getName(false). The four view fields must be assigned before bind is called,
 * and bind expects an item with a non-null selection.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.model.Favorite;

public class FavoriteItemView extends RelativeLayout implements ViewWrapper.Binder<Favorite> {

   protected HeaderView titleView;

   protected ViewGroup zoneLayout;

   protected TextView fromZoneTextView;

   protected TextView toZoneTextView;

   public FavoriteItemView(Context context) {
      super(context);
   }

   public FavoriteItemView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public FavoriteItemView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   @Override
   public void bind(Favorite item) {
      titleView.bind(item.getTitle());
      // The zone layout is forced visible on each bind, whatever state it had before.
      zoneLayout.setVisibility(VISIBLE);
      fromZoneTextView.setText(item.getSelection().getName(true));
      toZoneTextView.setText(item.getSelection().getName(false));
   }


}

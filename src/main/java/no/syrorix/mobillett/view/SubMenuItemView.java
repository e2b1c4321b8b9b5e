/*
 * List item view that binds through ListItemView and then shows the menu point's icon loaded from
 * its link, or hides the icon when the item has no link.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.android.architectureutils.view.ListItemView;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.mobillett.model.MenuPoint;

public class SubMenuItemView extends ListItemView {

    public SubMenuItemView(final Context context) {
        super(context);
    }

    public SubMenuItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SubMenuItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(final Listable item) {
        super.bind(item);
        try {
            // The item must be a MenuPoint, or the cast throws ClassCastException; Picasso loads
            // the URL into iconView asynchronously.
            Picasso.get().load(((MenuPoint) item).getIconLink().getUrl()).into(iconView);
            iconView.setVisibility(VISIBLE);
        } catch (NoSuchLinkException e) {
            // The drawable is cleared and the view removed from the layout, so a view rebound from
            // an item that had an icon keeps no stale image.
            iconView.setImageDrawable(null);
            iconView.setVisibility(GONE);
        }
    }
}

/*
 * Sets a zone map's footer text to the name of a single selected zone, the zone count between a
 * selected pair, or a note that nothing is selected. The count comes from ZoneModel.getDistance on
 * the selection's two ids. A PathNotFoundException from that call replaces the text with a
 * no-itineraries message.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import no.syrorix.android.dijkstra.exception.PathNotFoundException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.ZoneModel;
import no.syrorix.mobillett.model.ZoneSelection;

public class ZoneMapFooter extends FrameLayout {

    protected TextView textView;

    public ZoneMapFooter(Context context) {
        this(context, null, 0);
    }

    public ZoneMapFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoneMapFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Both arguments must be non-null, and textView must already be assigned by ZoneMapFooter_.
     */
    public void bind(ZoneSelection zoneSelection, ZoneModel zoneModel) {
        try {
            if (zoneSelection.isZoneSelected()) {
                // The distance is computed before the single-zone check, so a single-zone
                // selection can also end in the no-itineraries text if the lookup throws.
                int count = zoneModel.getDistance(zoneSelection.getId(true), zoneSelection.getId(false));
                if (zoneSelection.isSingleZone()) {
                    textView.setText(zoneSelection.getStorZoneName());
                } else {
                    // count both selects the plural form and fills the placeholder; a distance of
                    // 3 gives the plural text with 3.
                    textView.setText(getContext().getResources().getQuantityString(R.plurals.map_footer_x_zones_plurals, count, count));
                }
            } else {
                textView.setText(R.string.no_zone_selected);
            }
        } catch (PathNotFoundException e) {
            textView.setText(R.string.no_itineraries_for_selected_zones);
            e.printStackTrace();
        }
    }
}

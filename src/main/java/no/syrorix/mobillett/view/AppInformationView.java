/*
 * Shows one MenuPoint as a row: the title and description go into text views, and Picasso fetches
 * the icon from the point's icon link. The three view fields are filled in by the subclass after
 * inflation, so bind works only after that has happened.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.mobillett.model.MenuPoint;

/**
 * Row of another operator's app: its icon, name and description.
 */
public class AppInformationView extends RelativeLayout implements ViewWrapper.Binder<MenuPoint> {

    protected ImageView iconView;

    protected TextView titleView;

    protected TextView descriptionView;

    public AppInformationView(Context context) {
        super(context);
    }

    public AppInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppInformationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(MenuPoint menuPoint) {
        titleView.setText(menuPoint.getTitle());
        descriptionView.setText(menuPoint.getDescription());
        // A point without an icon link throws NoSuchLinkException. The icon is then cleared and
        // set to GONE, so no image from an earlier bind is left and the icon takes no space.
        try {
            Picasso.get().load(menuPoint.getIconLink().getUrl()).into(iconView);
            iconView.setVisibility(VISIBLE);
        } catch (NoSuchLinkException e) {
            iconView.setImageDrawable(null);
            iconView.setVisibility(GONE);
        }
    }
}

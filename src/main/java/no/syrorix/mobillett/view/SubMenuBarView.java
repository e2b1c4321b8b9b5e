/*
 * Bar that shows the chosen menu point's icon, title and description, or a not-selected prompt
 * when there is none, and reports taps on its wrapper to a listener. It starts disabled, so taps
 * reach the listener only after setEnabled(true) and only while a listener is set. setEnabled and
 * setSelectable both change the wrapper's enabled state, so whichever runs last decides it.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.MenuPoint;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.sub_menu_bar_view)
public class SubMenuBarView extends RelativeLayout {

    @ViewById(R.id.ticket_type_category_bar_view_wrapper)
    protected View wrapper;

    @ViewById(R.id.title)
    protected TextView titleView;

    @ViewById(R.id.subtitle)
    protected TextView descriptionView;

    @ViewById(R.id.icon)
    protected ImageView iconView;

    @ViewById(R.id.change_button)
    protected Button changeButtonView;

    /**
     * This may be null, and onClick then ignores taps.
     */
    private TicketTypeCategoryBarClickListener listener;

    public SubMenuBarView(final Context context) {
        super(context);
    }

    public SubMenuBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SubMenuBarView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    protected void init() {
        // The bar is disabled by default, so a tap does nothing until a caller enables it.
        setEnabled(false);
    }

    public void setListener(final TicketTypeCategoryBarClickListener listener) {
        this.listener = listener;
    }

    public void bind(final MenuPoint menuItem) {
        // With a null item the description is hidden.
        if (menuItem != null) {
            try {
                // Picasso loads the icon into iconView asynchronously; if the menu point has no
                // icon link, the catch branch clears the icon instead.
                Picasso.get().load(menuItem.getIconLink().getUrl()).into(iconView);
            } catch (NoSuchLinkException e) {
                iconView.setImageDrawable(null);
            }
            titleView.setText(menuItem.getTitle());
            descriptionView.setText(menuItem.getDescription());
            // TextUtils.isEmpty also covers a null description, so both hide the line, and a GONE
            // left by an earlier null item is undone here when text exists.
            descriptionView.setVisibility(TextUtils.isEmpty(menuItem.getDescription()) ? View.GONE : View.VISIBLE);
            changeButtonView.setText(R.string.change);
        } else {
            titleView.setText(R.string.no_ticket_type_category_selected);
            descriptionView.setVisibility(View.GONE);
            iconView.setImageDrawable(null);
            changeButtonView.setText(R.string.choose);
        }
    }

    @Click(R.id.ticket_type_category_bar_view_wrapper)
    protected void onClick() {
        // This checks the bar's own enabled state, which setSelectable does not change, so a
        // selectable but disabled bar still ignores taps.
        if (listener != null && isEnabled()) {
            listener.onTicketTypeCategoryBarClick();
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // wrapper and changeButtonView are used here, so this must not run before the views are
        // bound.
        super.setEnabled(enabled);
        wrapper.setEnabled(enabled);
        changeButtonView.setEnabled(enabled);
    }

    public void setSelectable(final boolean selectable) {
        // Unlike setEnabled, this leaves the button's enabled state alone and shows or hides the
        // button instead.
        wrapper.setEnabled(selectable);
        changeButtonView.setVisibility(selectable ? View.VISIBLE : View.GONE);
    }

    public interface TicketTypeCategoryBarClickListener {
        void onTicketTypeCategoryBarClick();
    }

}

/*
 * Shows the selected fare zone or zone pair, with buttons to reverse the direction and to choose
 * or change zones; both actions are reported to a ZoneBarListener. bind derives every child's
 * visibility from the ZoneSelection and from whether a listener is set, so setListener must come
 * before bind for the switch and change controls to appear. ZoneBarView_ fills the child view
 * fields before calling init, and init leaves the bar disabled until setEnabled(true).
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.interfaces.ZoneBarListener;
import no.syrorix.mobillett.model.ZoneModel;
import no.syrorix.mobillett.model.ZoneSelection;

public class ZoneBarView extends FrameLayout {

    protected ViewGroup zoneWrapper;
    protected ImageView iconView;
    protected FloatingActionButton switchDirectionButton;
    protected TextView fromZoneTextView;
    protected TextView toZoneTextView;
    protected ViewGroup zoneToFromLayout;
    protected LinearLayout simpleZoneLayout;
    protected TextView simpelZoneNameView;
    protected TextView emptyView;
    protected Button changeZoneButton;
    protected ZoneBarListener zoneBarListener;

    public ZoneBarView(Context context) {
        this(context, null);
    }

    public ZoneBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoneBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init() {
        // Starts disabled. The setEnabled override also disables the wrapper and both buttons, so
        // those fields must already be assigned when this runs.
        setEnabled(false);
    }

    public void setListener(ZoneBarListener zoneBarListener) {
        this.zoneBarListener = zoneBarListener;
    }

    protected void onSwitchDirectionButtonClick() {
        // The rotation plays on every click, even when no listener is set.
        Animation animationRotation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotation);
        switchDirectionButton.startAnimation(animationRotation);
        if(zoneBarListener != null) {
            zoneBarListener.onZoneSwitchDirectionClicked();
        }
    }

    protected void onChangeZoneButtonClick() {
        if (zoneBarListener != null) {
            zoneBarListener.onZoneChangeClicked();
        }
    }

    public void bind(ZoneSelection zoneSelection) {
        // The whole bar is hidden when there is no selection or its zone model type is NONE.
        setVisibility((zoneSelection == null || ZoneModel.Type.NONE.equals(zoneSelection.getZoneModelType())) ? GONE : VISIBLE);
        zoneWrapper.setVisibility(View.VISIBLE);
        // Exactly one of the empty text, the from-to layout and the single-zone layout is visible.
        // No selection shows the empty text, a selected pair shows from-to, and a selected single
        // zone shows the single layout.
        emptyView.setVisibility((zoneSelection != null && zoneSelection.isZoneSelected()) ? GONE : VISIBLE);
        zoneToFromLayout.setVisibility((zoneSelection != null && zoneSelection.isZoneSelected() && !zoneSelection.isSingleZone()) ? VISIBLE : GONE);
        simpleZoneLayout.setVisibility((zoneSelection != null && zoneSelection.isZoneSelected() && zoneSelection.isSingleZone()) ? VISIBLE : GONE);
        // Texts are set only for a selected zone. Otherwise they keep earlier values, but their
        // layouts are hidden.
        if (zoneSelection != null && zoneSelection.isZoneSelected()) {
            simpelZoneNameView.setText(zoneSelection.getName(true));
            fromZoneTextView.setText(zoneSelection.getName(true));
            toZoneTextView.setText(zoneSelection.getName(false));
        }
        changeZoneButton.setText((zoneSelection != null && zoneSelection.isZoneSelected()) ? R.string.change : R.string.choose);
        // The switch button needs a listener and a selected zone pair; a single zone has no
        // direction to reverse.
        switchDirectionButton.setVisibility((zoneBarListener != null && zoneSelection != null && zoneSelection.isZoneSelected() && !zoneSelection.isSingleZone()) ? VISIBLE : GONE);
        // Reads the switch button's visibility set just above, so these two lines must keep their
        // order. The icon shows for a selected single zone or an unselected selection, and stays
        // hidden for null. For example, a selected pair with no listener hides both the switch
        // button and the icon.
        iconView.setVisibility( (switchDirectionButton.getVisibility() == GONE && (zoneSelection != null && zoneSelection.isSingleZone()) && zoneSelection.isZoneSelected() ) || (zoneSelection != null && !zoneSelection.isZoneSelected())  ? VISIBLE : GONE);
        changeZoneButton.setVisibility(isSelectable(zoneSelection) ? VISIBLE : GONE);
        zoneWrapper.setClickable(isSelectable(zoneSelection));
    }

    private boolean isSelectable(ZoneSelection zoneSelection) {
        // A selection whose model type is SINGLE cannot be changed, and a null selection counts as
        // selectable. Without a listener, nothing is selectable.
        return (zoneSelection == null || !ZoneModel.Type.SINGLE.equals(zoneSelection.getZoneModelType())) && zoneBarListener != null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the state on to the wrapper and both buttons, so a disabled bar ignores taps on
        // any of them.
        zoneWrapper.setEnabled(enabled);
        changeZoneButton.setEnabled(enabled);
        switchDirectionButton.setEnabled(enabled);

    }
}

/*
 * Screen telling the user an update is required, with one button that opens the update link and
 * another that returns to the ticket list. Both init and the update button read the ForceUpdate
 * from the application root each time they run. A missing or failing lookup therefore just leaves
 * the default text, or makes the update button do nothing.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.SideMenuActivity;
import no.syrorix.mobillett.model.ForceUpdate;
import no.syrorix.mobillett.utility.IntentUtility;
import no.syrorix.mobillett.utility.MobillettApplication;

public class ForceUpdateView extends RelativeLayout {

    protected TextView updateNoticeView;

    protected Button updateButton;

    public ForceUpdateView(Context context) {
        this(context, null);
    }

    public ForceUpdateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForceUpdateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void init() {
        if (!isInEditMode()) {

            final ForceUpdate forceUpdate = getForceUpdate();

            if (forceUpdate != null) {
                // Falls back to the update_required string when the ForceUpdate text is null or
                // empty; with no ForceUpdate at all the notice keeps its layout text.
                updateNoticeView.setText(TextUtils.isEmpty(forceUpdate.getText()) ?
                        getContext().getString(R.string.update_required) :
                        forceUpdate.getText());
            }

        }

    }

    protected void onUpdateButtonClick() {
        final ForceUpdate forceUpdate = getForceUpdate();
        if (forceUpdate != null) {
            getContext().startActivity(IntentUtility.getLinkIntent(forceUpdate.getLink()));
        }
    }

    protected void onTicketListButtonClick() {
        try {
            // The cast fails when the view is not hosted in a SideMenuActivity, and the exception
            // message is then shown as a short toast.
            SideMenuActivity activity = (SideMenuActivity) getContext();
            activity.navigateTo(R.id.side_menu_item_ticket_list);
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private ForceUpdate getForceUpdate() {
        ForceUpdate forceUpdate;
        try {
            MobillettApplication app = (MobillettApplication) getContext().getApplicationContext();
            forceUpdate = app.getRoot().getForceUpdate();
        } catch (Exception e) {
            forceUpdate = null;
        }
        return forceUpdate;
    }
}

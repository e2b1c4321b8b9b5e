/*
 * A list row for one SubUser. bind finds the matching Contact to show the name and picture, and
 * shows the sub user's formatted status. A menu button opens a popup with resend and delete, and
 * the chosen action goes to the SubUserClickListener set by the owner. The widget fields are
 * assigned by SubUserItemView_ after inflation, so bind and the menu depend on that having
 * happened.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Contact;
import no.syrorix.mobillett.model.SubUser;

public class SubUserItemView
    extends RelativeLayout
    implements ViewWrapper.Binder<SubUser>
{

    /**
     * Assigned in SubUserItemView_.onViewChanged once the layout is inflated; null before that.
     */
    protected ImageView profileView;

    protected TextView subUserName;

    protected TextView subUserStatus;

    protected View popupAnchor;

    /**
     * Set by bind and read when the menu opens; while it is null the menu button does nothing.
     */
    private SubUser subUser;

    private SubUserClickListener listener;

    public SubUserItemView(Context context) {
        this(context, null, 0);
    }

    public SubUserItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubUserItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(final SubUserClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns without showing a menu until both a sub user is bound and a listener is set. The
     * popup is anchored to popupAnchor and aligned to its top right.
     */
    protected void onPopupMenuButtonClick() {
        if (subUser == null || listener == null) {
            return;
        }
        final PopupMenu popupMenu = new PopupMenu(getContext(), popupAnchor, Gravity.TOP | Gravity.RIGHT);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.subuser_popup_menu, popupMenu.getMenu());
        // hide resend menu item if status is already accepted
        popupMenu.getMenu().findItem(R.id.popup_action_resend).setVisible(
            !subUser.getStatus().equals(SubUser.Status.ACCEPTED));
        // Callbacks report the sub user the menu was opened for, also after a rebind while the
        // menu is open.
        final SubUser menuSubUser = subUser;
        popupMenu.setOnMenuItemClickListener(item -> {
            // Returning true marks the item as handled; any other item id returns false and is
            // left unhandled.
            switch (item.getItemId()) {
                case R.id.popup_action_resend:
                    listener.onResendClick(menuSubUser);
                    return true;
                case R.id.popup_action_delete:
                    listener.onDeleteClick(menuSubUser);
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void bind(SubUser subUser) {
        this.subUser = subUser;
        // The contact is used without a null check, so the lookup has to produce a contact for
        // every bound sub user.
        final Contact contact = Contact.findContact(getContext(), subUser);
        subUserName.setText(contact.getName());
        profileView.setImageBitmap(contact.getProfileImage());
        subUserStatus.setText(subUser.getFormattedStatus(getContext()));
    }

    /**
     * Both callbacks receive the sub user the popup was opened for.
     */
    public interface SubUserClickListener {
        void onResendClick(SubUser subUser);

        void onDeleteClick(SubUser subUser);
    }
}

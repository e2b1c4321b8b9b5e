/*
 * Purchase confirmation dialog. It shows the chosen ticket selections, the zone, a charge line for
 * the selected payment channel, and the category's purchase disclaimer. newInstance packs the
 * three inputs into the arguments and onCreate unpacks them, so the fragment must be created
 * through newInstance. Each time the fragment resumes, a background load checks whether a purchase
 * is in progress or the user already holds active tickets, and shows a warning if so. The confirm
 * and my-tickets buttons report to the listener given through setListener and then close the
 * dialog.
 */
package no.syrorix.mobillett.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API_;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.exception.PaymentChannelNotFoundException;
import no.syrorix.mobillett.model.PaymentChannel;
import no.syrorix.mobillett.model.TicketTypeCategory;
import no.syrorix.mobillett.model.TicketTypeSelection;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.model.ZoneSelection;
import no.syrorix.mobillett.prefs.PurchasePreferences_;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.view.TicketElementsView;

public class ConfirmationDialogFragment extends AppCompatDialogFragment {

    private static final String EXTRA_SELECTION = "no.syrorix.mobillett.extra.SELECTION";

    /**
     * These three fields are filled only from the arguments in onCreate.
     */
    private List<TicketTypeSelection> selection;
    private ZoneSelection zoneSelection;
    private TicketTypeCategory ticketTypeCategory;

    public interface OnConfirmListener {
        void onConfirmClick();
        void onMyTicketsClick();
    }

    /**
     * This is not stored in the arguments. The retained instance keeps it across configuration
     * changes, but if it is null, button taps do nothing and the dialog stays open.
     */
    private ConfirmationDialogFragment.OnConfirmListener listener;

    public static ConfirmationDialogFragment newInstance(List<TicketTypeSelection> selection, ZoneSelection zoneSelection, TicketTypeCategory ticketTypeCategory) {
        Bundle args = new Bundle(2);
        // Copying into an ArrayList makes the list Serializable no matter which List
        // implementation the caller passes.
        args.putSerializable(EXTRA_SELECTION, new ArrayList<>(selection));
        // These literal keys must match the ones read back in onCreate.
        args.putSerializable("no.syrorix.mobillett.model.ZoneSelection.extra.ZONE_SELECTION", zoneSelection);
        args.putSerializable("no.syrorix.mobillett.model.TicketTypeCategory.extra.TICKET_TYPE_CATEGORY", ticketTypeCategory);

        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast is unchecked. getArguments is null unless newInstance was used, which would
        // throw here.
        selection = (List<TicketTypeSelection>) getArguments().getSerializable(EXTRA_SELECTION);
        zoneSelection = (ZoneSelection) getArguments().getSerializable("no.syrorix.mobillett.model.ZoneSelection.extra.ZONE_SELECTION");
        ticketTypeCategory = (TicketTypeCategory) getArguments().getSerializable("no.syrorix.mobillett.model.TicketTypeCategory.extra.TICKET_TYPE_CATEGORY");

        setRetainInstance(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog closes whenever the fragment pauses, so it never survives going to the
        // background. Allowing state loss lets the dismiss run even after state has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.now_buying)
                .setView(getCustomView())
                .create();
    }

    private View getCustomView() {
        MobillettApplication application = ((MobillettApplication) getContext().getApplicationContext());
        // Stays empty when no payment channel can be resolved, so the charge line is then left
        // out.
        String extraRow = "";

        try {
            PaymentChannel paymentChannel = PaymentChannel.getSelectedPaymentChannel(application);
            extraRow = getString(R.string.charge_x, paymentChannel.getName()) + ".";
        } catch (NotLoggedInException | NoSuchLinkException | LinkNotResolvedException | PaymentChannelNotFoundException e) {
            // without a selected payment channel the charge line is left out
        }

        // With a channel and a non-empty disclaimer D, the text is the formatted charge_x string
        // plus ".", then a blank line, then D. Without a disclaimer, only the charge line remains.
        String disclaimer = extraRow + (!TextUtils.isEmpty(ticketTypeCategory.getPurchaseDisclaimer()) ? "\n\n" + ticketTypeCategory.getPurchaseDisclaimer() : "");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.confirmation_dialog, null);
        TextView zoneHeader = view.findViewById(R.id.top_text);
        // The header text is set even when it is hidden. One zone gives the only_valid_in text
        // followed by getName(true). Otherwise the header joins getName(true) and getName(false)
        // with " - ".
        zoneHeader.setVisibility(zoneSelection.isZoneSelected() ? View.VISIBLE : View.GONE);
        zoneHeader.setText(
                zoneSelection.isSingleZone() ?
                        getString(R.string.only_valid_in) + " " + zoneSelection.getName(true) :
                        zoneSelection.getName(true) + " - " + zoneSelection.getName(false)
        );

        ((TextView) view.findViewById(R.id.bottom_text)).setText(disclaimer);
        TicketElementsView elements = view.findViewById(R.id.elements);
        elements.bind(selection);

        // The listener is called before dismiss, so it runs while the dialog is still showing.
        view.findViewById(R.id.confirmation_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirmClick();
                dismiss();
            }
        });

        view.findViewById(R.id.my_tickets_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onMyTicketsClick();
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new load starts on every resume. The Boolean from onLoadExecute reaches onLoadSuccess,
        // which toggles the warning.
        new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<Boolean>() {

            @Override
            public void onLoadStart() {
                super.onLoadStart();
            }

            @Override
            public Boolean onLoadExecute() throws Exception {
                API_ api = API_.getInstance_(ConfirmationDialogFragment.this.getContext());
                PurchasePreferences_ purchasePreferences = new PurchasePreferences_(ConfirmationDialogFragment.this.getContext());

                // A purchase in progress counts as a reason to warn, and the network request for
                // the user is skipped.
                if (purchasePreferences.purchaseInProgress().get()) {
                    return true;
                }

                MobillettApplication application = ((MobillettApplication) ConfirmationDialogFragment.this.getContext().getApplicationContext());
                // Fetches the current User by following the root resource's user link with the
                // API's RestTemplate. A failure here means onLoadSuccess is never reached, so the
                // warning stays as the layout has it.
                User user = application.getRoot()
                        .getUserLink()
                        .httpGet(api.getRestTemplate());

                return user.hasActiveTickets(ConfirmationDialogFragment.this.getContext());
            }

            @Override
            public void onLoadSuccess(Boolean hasTickets) {
                super.onLoadSuccess(hasTickets);
                // getDialog is null if the dialog has already been dismissed, for example by
                // onPause, and the result is then dropped.
                Dialog currentDialog = ConfirmationDialogFragment.this.getDialog();
                if (currentDialog != null) {
                    View warningContainer = currentDialog.findViewById(R.id.existing_ticket_warning);
                    // INVISIBLE, unlike GONE, keeps the warning's space in the layout, so the
                    // dialog does not change size.
                    warningContainer.setVisibility(hasTickets ? View.VISIBLE : View.INVISIBLE);
                }
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
            }
        }).start();
    }

    /**
     * Returns this so the setter can be chained after newInstance.
     */
    public ConfirmationDialogFragment setListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }
}

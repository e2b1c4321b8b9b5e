/*
 * Shows single tickets in the automat screen, where the user picks a count for each ticket type.
 * init wires the adapter's add and remove clicks to change a count, snapshot the selection, rebind
 * and announce the new count by speech. downloadTicketTypes loads payment details when needed,
 * then the category, its zone model and its ticket types, and rebuilds the list, restoring earlier
 * counts from oldSelections. The purchase sum and the selection come straight from the adapter;
 * after a purchase the counters are reset and the snapshot is refreshed.
 */
package no.syrorix.mobillett.fragments;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.TicketTypeMultiChoiceAdapter;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeCategory;
import no.syrorix.mobillett.model.TicketTypeSelection;
import no.syrorix.mobillett.model.User_LinkyExtKt;
import no.syrorix.mobillett.model.ZoneModel;
import no.syrorix.mobillett.utility.gif.VoiceOver;

public class AutomatSingleTicketFragment extends AutomatFragment {

    protected TicketTypeMultiChoiceAdapter adapter;

    /**
     * Snapshot of the adapter's items, passed to restoreSelection when the list is rebuilt after a
     * reload; null until the first saveSelection.
     */
    protected ArrayList<TicketTypeSelection> oldSelections;

    protected void init() {
        // The spoken text uses the count after the change, both to choose the plural form and as
        // the format argument, e.g. 2 gives the "2 tickets" wording with the ticket name.
        adapter.setOnItemRemoveClickListener((position, view, ticketTypeSelection) -> {
            ticketTypeSelection.decrease();
            adapter.notifyItemChanged(position);
            // The snapshot is taken after every change so that a later reload starts from the
            // latest counts.
            saveSelection();
            bind();
            VoiceOver.speak(getContext(), getResources()
                .getQuantityString(R.plurals.x_tickets_selected_plurals, ticketTypeSelection.getAmount(),
                    ticketTypeSelection.getAmount(), ticketTypeSelection.getTicketType().getName()));
        });
        adapter.setOnItemClickListener((position, view, ticketTypeSelection) -> {
            ticketTypeSelection.increase();
            adapter.notifyItemChanged(position);
            saveSelection();
            bind();
            VoiceOver.speak(getContext(), getResources()
                .getQuantityString(R.plurals.x_tickets_selected_plurals, ticketTypeSelection.getAmount(),
                    ticketTypeSelection.getAmount(), ticketTypeSelection.getTicketType().getName()));
        });
        ticketTypeList.setAdapter(adapter);
        setHasOptionsMenu(true);
    }

    private void saveSelection() {
        // The ArrayList copy constructor copies only references, so the snapshot holds the same
        // TicketTypeSelection objects the adapter shows.
        oldSelections = new ArrayList<>(adapter.getItems());
    }

    @Override
    protected RecyclerView.ItemDecoration getDivider(Context context) {
        final DividerItemDecoration dividerItemDecoration =
            new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // Replaces the default divider with the single-ticket drawable.
        dividerItemDecoration
            .setDrawable(context.getResources().getDrawable(R.drawable.single_ticket_divider));
        return dividerItemDecoration;
    }

    @Override
    protected void downloadTicketTypes() {
        Log.d("AUTOMAT", "downloadTickeTypes()");
        // Without a selected sub menu nothing is loaded; only the sub menu bar is re-enabled so
        // the user can pick one.
        if (selectedSubMenu != null) {
            new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<List<TicketType>>() {
                @Override
                public void onLoadStart() {
                    super.onLoadStart();
                    // Each callback checks isAdded because the fragment may be detached by the
                    // time the loader reports back.
                    if (isAdded()) {
                        // Clears the list and disables both bars while loading, so the category
                        // and zone cannot change during the load.
                        adapter.clear();
                        emptyView.setVisibility(View.GONE);
                        ticketTypeList.setVisibility(View.GONE);
                        progressBar.show();
                        subMenuBarView.setEnabled(false);
                        zoneBarView.setEnabled(false);
                        buyDrawer.setIsLoading(true);
                        bind();
                    }
                }

                @Override
                public List<TicketType> onLoadExecute() throws Exception {
                    // Payment details are fetched only for a logged-in user whose payment channels
                    // link is not yet resolved; the default channel is then reset or applied.
                    if (app.isLoggedIn() && !User_LinkyExtKt
                        .getPaymentChannelsLink(app.getUser()).isResolved()) {
                        app.getUser().downloadPaymentDetails(api.getRestTemplate());
                        resetDefaultPaymentChannelIfNoValidCards();
                        applyDefaultPaymentChannelIfNoneSelected();
                    }
                    TicketTypeCategory ticketTypeCategory = selectedSubMenu.getTicketTypeCategoryLink()
                        .httpGet(api.getRestTemplate());
                    final ZoneModel zoneModel = ticketTypeCategory.getZoneModelLink()
                        .httpGet(api.getRestTemplate());
                    // A null zoneSelection stays null; only an existing selection of type NONE is
                    // replaced by the zone model's default.
                    if (zoneSelection != null && zoneSelection.getZoneModelType()
                        .equals(ZoneModel.Type.NONE)) {
                        zoneSelection = zoneModel.getDefaultZoneSelection();
                    }
                    return getTicketResources(ticketTypeCategory);
                }

                @Override
                public void onLoadSuccess(List<TicketType> ticketTypes) {
                    if (isAdded()) {
                        super.onLoadSuccess(ticketTypes);
                        try {
                            List<TicketTypeSelection> selections = new ArrayList<>();
                            // getResource reads the category fetched in onLoadExecute; if it is
                            // missing, the exception is caught and the list stays empty from
                            // onLoadStart.
                            TicketTypeCategory ticketTypeCategory = selectedSubMenu.getTicketTypeCategoryLink()
                                .getResource();
                            for (TicketType ticketType : ticketTypes) {
                                // Each new selection is given the snapshot so it can carry over a
                                // count from before the reload.
                                selections.add(new TicketTypeSelection(ticketTypeCategory, ticketType)
                                    .restoreSelection(oldSelections));
                            }
                            emptyViewText.setText(R.string.no_ticket_types);
                            adapter.clear();
                            adapter.addAll(selections);
                        } catch (NoSuchLinkException | LinkNotResolvedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoadError(Context context, Exception ex) {
                    if (isAdded()) {
                        // With an empty list the error message goes into the empty view's text;
                        // with items still shown, the parent handles the error.
                        if (adapter.getItemCount() == 0) {
                            emptyViewText.setText(ex.getMessage());
                        } else {
                            super.onLoadError(context, ex);
                        }
                    }
                }

                @Override
                public void onLoadEnd(Context context) {
                    super.onLoadEnd(context);
                    if (isAdded()) {
                        progressBar.hide();
                        // The empty view appears only when no items were loaded, e.g. after an
                        // error or an empty result.
                        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                        ticketTypeList.setVisibility(View.VISIBLE);
                        subMenuBarView.setEnabled(true);
                        zoneBarView.setEnabled(true);
                        buyDrawer.loadPaymentChannels(false);
                        buyDrawer.setIsLoading(false);
                        bind();
                    }
                }
            }).start();
        } else {
            subMenuBarView.setEnabled(true);
        }
    }

    @Override
    protected double getPurchaseSum() {
        // Total comes from the adapter after discounts are applied.
        return adapter.getSumAfterDiscount();
    }

    @Override
    protected List<TicketTypeSelection> getSelection() {
        return adapter.getItems();
    }

    @Override
    protected void onPurchaseFinished() {
        super.onPurchaseFinished();
        // Counters are reset and the snapshot refreshed, so a reload does not bring back the
        // counts from before the purchase.
        adapter.resetCounters();
        saveSelection();
    }

    @Override
    protected void onTimerTick() {
        // Redraws every row on each tick.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getBackgroundColorResId() {
        return R.color.dark_background;
    }

    @Override
    protected int getEmptyStateDrawableResId() {
        return R.drawable.empty_state_no_ticket_types_dark;
    }

    @Override
    protected int getEmptyViewTextColorResId() {
        return R.color.white;
    }
}

/*
 * Lists period tickets as a horizontal list of durations and a list of ticket types for the chosen
 * duration, in which at most one row is selected. downloadTicketTypes loads the category, its zone
 * model and its ticket types in the background, resolving every duration link so the main thread
 * can read them, then fills the duration list. onLoadEnd reapplies the remembered duration index
 * through onDurationSelected, which refills the price list with matching types.
 * restorePersonCategory then picks one row, preferring the remembered category name, and
 * onPersonCategorySelected gives that row a count of one and rebinds. The chosen ticket feeds
 * getSelection and getPurchaseSum, and each timer tick reruns the restore so a ticket that stops
 * being available loses the selection.
 */
package no.syrorix.mobillett.fragments;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.DurationAdapter;
import no.syrorix.mobillett.adapter.TicketTypeSingleChoiceAdapter;
import no.syrorix.mobillett.adapter.decoration.FirstLastItemSpacesDecoration;
import no.syrorix.mobillett.interfaces.ZoneBarListener;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeCategory;
import no.syrorix.mobillett.model.TicketTypeDuration;
import no.syrorix.mobillett.model.TicketTypeSelection;
import no.syrorix.mobillett.model.User_LinkyExtKt;
import no.syrorix.mobillett.model.ZoneModel;

/**
 * Views and state such as durationList, selectedSubMenu, zoneSelection, app and api are inherited,
 * since none of them is declared here.
 */
public class AutomatPeriodTicketFragment extends AutomatFragment implements ZoneBarListener
{
    /**
     * Neither adapter is created in this class; both must be assigned before init, which attaches
     * them and their click listeners.
     */
    protected DurationAdapter durationAdapter;
    protected TicketTypeSingleChoiceAdapter priceAdapter;

    //Used to keep track of the chosen person category and duration across rebinds
    protected String chosenPersonCategory;
    /**
     * chosenDuration is an index into durationAdapter, not a duration value. It starts at 0,
     * survives reloads, and is set back to 0 by onDurationSelected when it is out of range.
     */
    protected int chosenDuration;

    /**
     * Replaced whole by onLoadSuccess; onDurationSelected filters it by the selected duration.
     */
    protected List<TicketType> ticketTypes = new ArrayList<>();

    private static final String TAG = "logging";

    /**
     * Duration clicks refilter the price list, and price-row clicks select that person category.
     */
    protected void init()
    {
        durationList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        durationList.setAdapter(durationAdapter);
        durationList.addItemDecoration(new FirstLastItemSpacesDecoration(
                getContext(),
                FirstLastItemSpacesDecoration.Orientation.HORIZONTAL,
                R.dimen.duration_list_margin, R.dimen.duration_list_margin));

        durationAdapter.setOnItemClickListener((position, view, item) -> onDurationSelected(position));
        priceAdapter.setOnItemClickListener((position, view, item) -> onPersonCategorySelected(position, item));
        ticketTypeList.setAdapter(priceAdapter);
    }

    public void onDurationSelected(int index)
    {
        /** Set to 0 if index is out of bounds */
        if (index >= durationAdapter.getItemCount() || index < 0) index = 0;

        // Example: with 3 durations, an index of 5 or -1 becomes 0. With no durations the index is
        // also 0, the get call below throws IndexOutOfBoundsException, which is caught for each
        // type, and the price list stays empty.
        durationAdapter.setSelectedIndex(index);
        chosenDuration = index;
        // The price list is cleared before refilling, so rows from the previous duration never
        // remain.
        priceAdapter.clear();

        /** Add the ticket types matching the selected duration */
        for (TicketType type : ticketTypes)
        {
            try
            {
                // Reads the link resolved in onLoadExecute; a type whose link cannot be read is
                // logged and left out.
                TicketTypeDuration duration = type.getDurationLink().getResource();
                DurationAdapter.TicketTypeDurationSelection durationSelection = durationAdapter.getItems().get(index);

                // Matching uses TicketTypeDuration.equals, so every type with an equal duration
                // appears in the price list.
                if (duration.equals(durationSelection.duration))
                {
                    priceAdapter.add(new TicketTypeSelection(selectedSubMenu.getTicketTypeCategoryLink().getResource(), type));
                }
            }
            catch (IndexOutOfBoundsException | LinkNotResolvedException | NoSuchLinkException e)
            {
                e.printStackTrace();
            }
        }

        // Each duration change therefore ends with a person-category choice and a bind.
        restorePersonCategory();
    }

    /** When rebinding ticket price adapter, keep person category if there is any */
    private void restorePersonCategory()
    {
        /** If there is any valid chosen person category, use it */
        for (int i = 0; i < priceAdapter.getItems().size(); i++)
        {
            TicketTypeSelection ticketTypeSelection = priceAdapter.getItems().get(i);
            // First choice is a row with the previous category name that is still available now,
            // so a category picked under one duration carries over to another duration that offers
            // the same name.
            if (ticketTypeSelection.getTicketType().getName().equals(chosenPersonCategory) && ticketTypeSelection.getTicketType().isAvailableAtCurrentTime())
            {
                onPersonCategorySelected(i, ticketTypeSelection);
                return;
            }
        }

        /** Else, use the first available ticket in the list */
        for (int i = 0; i < priceAdapter.getItems().size(); i++)
        {
            TicketTypeSelection ticketTypeSelection = priceAdapter.getItems().get(i);
            // Fallback is the first row available at the current time; if no row qualifies, the
            // selection is cleared with index -1.
            if (ticketTypeSelection.getTicketType().isAvailableAtCurrentTime())
            {
                onPersonCategorySelected(i, ticketTypeSelection);
                return;
            }
        }

        /** Or if there is none, set chosen person category to null */
        onPersonCategorySelected(-1, null);
    }

    /**
     * Resets every counter, then gives only the chosen row a count of one. Index -1 or a null
     * selection clears chosenPersonCategory instead. Every call ends with bind.
     */
    private void onPersonCategorySelected(int index, TicketTypeSelection selection)
    {
        priceAdapter.resetCounters();

        if (index != -1 && selection != null)
        {
            chosenPersonCategory = selection.getTicketType().getName();
            selection.increase();
            priceAdapter.notifyItemChanged(index, selection);
        }
        else
        {
            chosenPersonCategory = null;
        }

        bind();
    }

    @Override
    protected RecyclerView.ItemDecoration getDivider(Context context)
    {
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // Period tickets use their own drawable for the vertical divider.
        divider.setDrawable(context.getResources().getDrawable(R.drawable.period_ticket_divider));
        return divider;
    }

    @Override
    protected void downloadTicketTypes()
    {
        // Without a sub-menu nothing loads; only the sub-menu bar is re-enabled so one can be
        // picked.
        if (selectedSubMenu != null)
        {
            new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<List<TicketType>>()
            {
                @Override
                public void onLoadStart()
                {
                    super.onLoadStart();

                    // Each view-touching callback returns early once the fragment is detached.
                    if (!isAdded()) return;
                    durationAdapter.clear();
                    priceAdapter.clear();
                    emptyView.setVisibility(View.GONE);
                    progressBar.show();
                    durationListWrapper.setVisibility(View.GONE);
                    // Both bars and the buy drawer are locked while loading, so the selection
                    // cannot change mid-load.
                    subMenuBarView.setEnabled(false);
                    zoneBarView.setEnabled(false);
                    buyDrawer.setIsLoading(true);
                    bind();
                }

                @Override
                public List<TicketType> onLoadExecute() throws Exception
                {
                    // Payment details are requested only for a logged-in user whose payment
                    // channel link is still unresolved.
                    if (app.isLoggedIn() && !User_LinkyExtKt.getPaymentChannelsLink(app.getUser()).isResolved())
                    {
                        app.getUser().downloadPaymentDetails(api.getRestTemplate());
                    }

                    resetDefaultPaymentChannelIfNoValidCards();

                    applyDefaultPaymentChannelIfNoneSelected();

                    TicketTypeCategory category = selectedSubMenu.getTicketTypeCategoryLink()
                            .httpGet(api.getRestTemplate());

                    ZoneModel zoneModel = category.getZoneModelLink()
                            .httpGet(api.getRestTemplate());

                    // Only a selection of type NONE is replaced by the zone model's default; any
                    // other selection is kept across reloads.
                    if (zoneSelection.getZoneModelType().equals(ZoneModel.Type.NONE))
                        zoneSelection = zoneModel.getDefaultZoneSelection();

                    List<TicketType> ticketTypes = getTicketResources(category);

                    // Resolve each duration link so it can be read on the main thread
                    for (TicketType ticketType : ticketTypes)
                    {
                        ticketType.getDurationLink()
                                .httpGet(api.getRestTemplate());
                    }

                    return ticketTypes;
                }

                @Override
                public void onLoadSuccess(List<TicketType> ticketTypes)
                {
                    if (!isAdded()) return;
                    super.onLoadSuccess(ticketTypes);
                    emptyViewText.setText(R.string.no_ticket_types);
                    // The new list is stored before onLoadEnd calls onDurationSelected, so
                    // filtering works on the fresh types.
                    AutomatPeriodTicketFragment.this.ticketTypes = ticketTypes;

                    // Adds one duration entry for each ticket type, in list order; nothing here
                    // removes repeated durations.
                    for (TicketType ticketType : ticketTypes)
                    {
                        try
                        {
                            TicketTypeDuration duration = ticketType.getDurationLink().getResource();
                            durationAdapter.add(new DurationAdapter.TicketTypeDurationSelection(duration));
                        }
                        catch (LinkNotResolvedException | NoSuchLinkException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoadError(Context context, Exception error)
                {
                    if (!isAdded()) return;
                    // if nothing is listed, show the error in the empty view
                    if (priceAdapter.getItemCount() == 0)
                    {
                        emptyViewText.setText(error.getMessage());
                    }
                    else
                    {
                        // When rows are already listed, the task's default error handling is used
                        // instead of the empty view.
                        super.onLoadError(context, error);
                    }
                }

                @Override
                public void onLoadEnd(Context context)
                {
                    super.onLoadEnd(context);
                    if (!isAdded()) return;
                    progressBar.hide();
                    // The empty view and the duration list are shown based on whether any duration
                    // entry was added.
                    int count = durationAdapter.getItemCount();
                    emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                    durationListWrapper.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

                    Log.w(TAG, "downloadTicketTypes() -> onLoadEnd()");

                    // Reapplies the remembered index to the new list, falling back to 0 when the
                    // list is shorter; this also restores the person category and binds.
                    onDurationSelected(chosenDuration);
                    subMenuBarView.setEnabled(true);
                    zoneBarView.setEnabled(true);
                    // Payment channels are loaded only after the ticket lists are rebuilt.
                    buyDrawer.loadPaymentChannels(false);
                    buyDrawer.setIsLoading(false);
                    bind();
                }
            }).start();
        }
        else
        {
            subMenuBarView.setEnabled(true);
        }
    }

    @Override
    protected List<TicketTypeSelection> getSelection()
    {
        // Returns one selection for the chosen ticket, or an empty list when there is no sub-menu
        // or no chosen ticket, or when the category link cannot be read.
        if (selectedSubMenu != null && priceAdapter.getChosenTicketType() != null)
        {
            try
            {
                TicketTypeCategory ticketTypeCategory = selectedSubMenu.getTicketTypeCategoryLink().getResource();
                TicketTypeSelection selection = TicketTypeSelection.getSingleSelection(ticketTypeCategory, priceAdapter.getChosenTicketType());
                return Collections.singletonList(selection);
            }
            catch (NoSuchLinkException | LinkNotResolvedException e)
            {
                e.printStackTrace();
            }
        }

        return new ArrayList<>();
    }

    @Override
    protected double getPurchaseSum()
    {
        TicketType selectedTicket = priceAdapter.getChosenTicketType();
        // Returns 0 with no chosen ticket, otherwise that ticket's price after discount.
        return selectedTicket == null ? 0 : selectedTicket.getPriceAfterDiscount();
    }

    @Override
    protected void onTimerTick()
    {
        priceAdapter.notifyDataSetChanged();
        // Rows are refreshed first; the restore then drops a ticket that is no longer available
        // now, in favour of the first available one or none.
        restorePersonCategory();
    }

    @Override
    protected void bind()
    {
        super.bind();
        // The duration list is shown only outside simple-list mode and when there is at least one
        // duration.
        durationListWrapper.setVisibility(!isSimpleList && durationAdapter.getItemCount() > 0
                ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getBackgroundColorResId()
    {
        return R.color.silver;
    }

    @Override
    protected int getEmptyStateDrawableResId()
    {
        // Image shown in the empty view when no ticket types are listed.
        return R.drawable.empty_state_no_ticket_types;
    }

    @Override
    protected int getEmptyViewTextColorResId()
    {
        return R.color.black;
    }
}

/*
 * Shows the user's tickets in a list that toggles between active and expired ones. onResume
 * registers a local receiver for reload requests, rebinds the login view and list, and downloads
 * tickets when the user is logged in; onPause unregisters the receiver. downloadTickets fetches
 * the tickets through the user's tickets link and replaces the adapter's contents. Its start and
 * end callbacks swap the list, empty view and progress bar, and then scroll to selectedTicketId.
 * isLoading is shared with the mode switch so the empty view stays hidden during a load, and a
 * timer broadcasts ACTION_REFRESH_TICKET once a second.
 */
package no.syrorix.mobillett.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.RegisterActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity;
import no.syrorix.mobillett.adapter.TicketListAdapter;
import no.syrorix.mobillett.broadcast.SimpleBroadcastReceiver;
import no.syrorix.mobillett.listener.TicketMenuListenerImpl;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.User_LinkyExtKt;
import no.syrorix.mobillett.network.CloudMessaging;
import no.syrorix.mobillett.prefs.PurchasePreferences_;
import no.syrorix.mobillett.view.LoginView;

public class TicketListFragment extends TimerFragment implements TicketMenuListenerImpl.TicketMenuProgressListener {

    /**
     * Broadcast locally on every timer tick.
     */
    public static final String ACTION_REFRESH_TICKET = "no.syrorix.mobillett.action.REFRESH_TICKET";

    protected ProgressBar progressBar;

    protected ViewGroup emptyView;

    protected RecyclerView ticketList;

    protected LoginView loginView;

    protected ViewGroup selectionView;

    protected RadioButton activeTicketButton;

    protected RadioButton expiredTicketButton;

    protected TicketListAdapter adapter;

    /**
     * Ticket to scroll to after the next load; cleared once found, and kept when no loaded ticket
     * matches, so a later load tries again.
     */
    protected String selectedTicketId;

    /**
     * True from onLoadStart until onLoadEnd; onModeChange reads it.
     */
    private boolean isLoading = false;


    private IntentFilter ticketReloadIntentFilter = new IntentFilter(CloudMessaging.Action.RELOAD_TICKETS);
    /**
     * Takes the ticket id from the reload intent, null when the extra is absent, then starts a
     * fresh download; it receives only between onResume and onPause.
     */
    private BroadcastReceiver ticketReloadReceiver = new SimpleBroadcastReceiver((intent) -> {
            selectedTicketId = intent.getStringExtra("no.syrorix.mobillett.model.Ticket.extra.TICKET_ID");
            downloadTickets();
        }
    );

    /**
     * Needs adapter, ticketList, loginView and activeTicketButton already set, since none is
     * null-checked.
     */
    protected void init() {
        adapter.setListener(new TicketMenuListenerImpl(getActivity(), this));
        // Active mode and the checked active button start out together.
        adapter.setMode(true);
        activeTicketButton.setChecked(true);

        ticketList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.ticket_divider));
        ticketList.addItemDecoration(itemDecoration);

        ticketList.setAdapter(adapter);

        // Registration starts for a result under SideMenuActivity.REQUEST_REGISTER.
        loginView.setOnLoginClickListener(() -> RegisterActivity_.intent(getActivity()).startForResult(SideMenuActivity.REQUEST_REGISTER));
    }

    @Override
    public void onPause() {
        // Unregistered before the parent pauses, so no reload broadcast is handled while paused.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(ticketReloadReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(app).registerReceiver(ticketReloadReceiver, ticketReloadIntentFilter);

        // Shows the adapter's current items before any download finishes.
        bind();

        // A logged-out user gets no download; the list keeps what the adapter already holds.
        if(app.isLoggedIn()) {
            downloadTickets();
        }
    }

    private void bind() {
        loginView.bind(app);
        loginView.setText(R.string.login_to_see_tickets);

        // Only the list's visibility is set here; onLoadEnd and onModeChange handle the empty
        // view.
        boolean hasTickets = (adapter.getItemCount() > 0);

        ticketList.setVisibility(hasTickets ? View.VISIBLE : View.GONE);
    }

    protected void downloadTickets() {

        // onLoadExecute performs the GET; the loader's start, success and end callbacks forward to
        // this fragment.
        new BackgroundLoader<List<Ticket>>(getContext(),
            new SimpleBackgroundTask<List<Ticket>>() {

                @Override
                public void onLoadStart() {
                    super.onLoadStart();

                    TicketListFragment.this.onLoadStart();
                }

                @Override
                public List<Ticket> onLoadExecute() throws Exception {
                    // Builds the tickets link from the current user, fetches it with the API's
                    // RestTemplate, and returns its items.
                    return User_LinkyExtKt.getTicketsLink(app.getUser())
                        .httpGet(api.getRestTemplate())
                        .getItems();
                }

                @Override
                public void onLoadSuccess(List<Ticket> values) {
                    // The result may arrive after the fragment is detached; the adapter is then
                    // left untouched.
                    if(isAdded()) {
                        // Purchase should no longer be in progress when tickets are received
                        new PurchasePreferences_(getContext()).edit().purchaseInProgress().put(false).apply();

                        // Clear then addAll replaces the whole list; filter(null) reapplies the
                        // current mode before the list is redrawn.
                        adapter.clear();
                        adapter.addAll(values);
                        adapter.filter(null);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onLoadEnd(Context context) {
                    super.onLoadEnd(context);

                    TicketListFragment.this.onLoadEnd();
                }
            }).start();
    }

    @Override
    public void onLoadStart() {
        // The flag is set even when detached, so it always follows the load.
        isLoading = true;

        if(isAdded()) {
            ticketList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadEnd() {
        isLoading = false;

        // With no items, bind hides the list and the empty view is shown; with items, the list
        // shows and the empty view hides.
        if(isAdded()) {
            progressBar.setVisibility(View.GONE);
            bind();
            // Runs after bind, once the new items are in the adapter.
            scrollToTicket(selectedTicketId);
            emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void scrollToTicket(String ticketId) {
        if(ticketId != null) {
            // Linear search by id; a match at index 3, for example, scrolls to position 3 and
            // clears selectedTicketId.
            for(int i=0; i<adapter.getItems().size(); i++) {
                if (adapter.getItems().get(i).getId().equals(ticketId)) {
                    ticketList.getLayoutManager().scrollToPosition(i);
                    selectedTicketId = null;
                    break;
                }
            }
        }
    }

    /**
     * Each tick only sends the broadcast; the fragment does nothing else on it.
     */
    @Override
    protected void onTimerTick() {
        LocalBroadcastManager.getInstance(getContext())
            .sendBroadcast(new Intent(ACTION_REFRESH_TICKET));
    }

    @Override
    protected long getTimerCycleTimeInMillis() {
        // 1000 ms gives one tick a second.
        return 1000;
    }

    /**
     * Mode true shows active tickets.
     */
    protected void onActiveTicketsClick() {
        adapter.setMode(true);
        onModeChange();
        bind();
    }

    /**
     * Mode false shows expired tickets.
     */
    protected void onExpiredTicketsClick() {
        adapter.setMode(false);
        onModeChange();
        bind();
    }

    private void onModeChange() {
        adapter.filter(null);
        adapter.notifyDataSetChanged();
        ticketList.scrollToPosition(0);
        // While loading the empty view stays hidden even with zero items; after a load, zero items
        // shows it.
        emptyView.setVisibility(isLoading || adapter.getItemCount() > 0 ? View.GONE:View.VISIBLE);
    }
}

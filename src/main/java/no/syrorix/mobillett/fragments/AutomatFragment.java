/*
 * Holds the shared ticket-purchase logic that concrete purchase screens build on. Subclasses
 * supply the colours, the ticket selection, the purchase sum and the ticket-type download. This
 * class keeps the chosen sub menu and zone, binds them into the sub menu bar, zone bar and buy
 * drawer, and persists them per menu point through LastSelectionHandler. On resume it registers a
 * local broadcast receiver, restores the last selection by broadcasting it back to itself, and
 * normalises the stored payment channel id. A purchase goes from the buy button through
 * PaymentHelper, a confirmation dialog and user authentication to a background order POST, and a
 * successful order is stored as a favorite.
 */
package no.syrorix.mobillett.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.android.restserviceutils.resource.ResourceCollection;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.CreditCardListActivity_;
import no.syrorix.mobillett.activity.MobillettActivity;
import no.syrorix.mobillett.activity.RefillSelectAmountActivity_;
import no.syrorix.mobillett.activity.RegisterActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity;
import no.syrorix.mobillett.activity.SubMenuSelectionActivity_;
import no.syrorix.mobillett.adapter.layoutmanager.TicketTypeListLayoutManager;
import no.syrorix.mobillett.broadcast.AutomatBroadcastReceiver;
import no.syrorix.mobillett.dialog.ConfirmationDialogFragment;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.exception.PaymentChannelNotFoundException;
import no.syrorix.mobillett.fingerprint.UnifiedAuthenticator;
import no.syrorix.mobillett.interfaces.ZoneBarListener;
import no.syrorix.mobillett.model.Favorite;
import no.syrorix.mobillett.model.MenuPoint;
import no.syrorix.mobillett.model.PaymentChannel;
import no.syrorix.mobillett.model.PaymentChannelType;
import no.syrorix.mobillett.model.PaymentMethodCreditCard;
import no.syrorix.mobillett.model.ResourceCollection_PaymentChannel;
import no.syrorix.mobillett.model.Security;
import no.syrorix.mobillett.model.TicketOrderRequest;
import no.syrorix.mobillett.model.TicketOrderResponse;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeCategory;
import no.syrorix.mobillett.model.TicketTypeSelection;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.model.User_LinkyExtKt;
import no.syrorix.mobillett.model.ZoneModel;
import no.syrorix.mobillett.model.ZoneSelection;
import no.syrorix.mobillett.network.CloudMessaging;
import no.syrorix.mobillett.prefs.PurchasePreferences_;
import no.syrorix.mobillett.prefs.SecurityPreferences_;
import no.syrorix.mobillett.utility.FavoriteTicketsHandler;
import no.syrorix.mobillett.utility.LastSelectionHandler;
import no.syrorix.mobillett.utility.PaymentHelper;
import no.syrorix.mobillett.view.BuyDrawer;
import no.syrorix.mobillett.view.SubMenuBarView;
import no.syrorix.mobillett.view.ZoneBarView;
import no.syrorix.mobillett.watcher.BlurringBottomSheetCallback;

/**
 * An abstract fragment class encapsulating common ticket purchase logic.
 */
public abstract class AutomatFragment extends TimerFragment implements ZoneBarListener,
        SubMenuBarView.TicketTypeCategoryBarClickListener, BuyDrawer.BuyDrawerListener {
    /**
     * Bottom-sheet drawer showing the sum, user and payment channel; it calls back into this
     * fragment through BuyDrawerListener.
     */
    protected BuyDrawer buyDrawer;
    /**
     * Key of this screen's top-level menu point; used for app.getMenuPoint lookups and as the
     * storage key for last selections and favorites.
     */
    protected String menuPointId;
    protected RecyclerView durationList;
    protected ViewGroup durationListWrapper;
    protected RecyclerView ticketTypeList;
    protected ViewGroup ticketTypeListWrapper;
    protected ZoneBarView zoneBarView;
    protected SubMenuBarView subMenuBarView;
    /**
     * Currently chosen sub menu; its id keys every LastSelectionHandler write, so the methods that
     * persist a zone need it to be non-null.
     */
    protected MenuPoint selectedSubMenu;
    /**
     * Current zone choice; may be null briefly, and is set to a NONE-type selection when no stored
     * choice exists.
     */
    protected ZoneSelection zoneSelection;
    protected ProgressOverlayView progressBar;
    protected ProgressOverlayView progressOverlay;
    protected ImageView emptyViewIllustration;
    protected TextView emptyViewText;
    protected TextView disclaimerView;
    protected ViewGroup emptyView;
    /**
     * Source of the security type handed to UnifiedAuthenticator before an order is sent.
     */
    protected SecurityPreferences_ securityPrefs;
    /**
     * When true, the sub menu bar is hidden for menu points with at most one sub menu (see bind).
     */
    protected boolean isSimpleList;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so broadcasts only
     * reach a resumed fragment.
     */
    private BroadcastReceiver receiver;
    private IntentFilter intentFilter;
    /**
     * Overlay blurred by BlurringBottomSheetCallback while an expandable buy drawer is opened.
     */
    protected View blurView;

    // region Constants
    public static final int REQUEST_CONFIRM_CAN_PAY = 3;
    /**
     * Request code passed to PaymentHelper.confirmOrderExternallyOrError for orders confirmed in
     * an external payment app.
     */
    public static final int REQUEST_EXTERNAL_PAYMENT = 4;
    /**
     * Request code for the sub menu selection screen started from the category bar.
     */
    static final int REQUEST_TICKET_TYPE_CATEGORY_SELECTION = 2;
    // endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The filter covers funds reload, user status reload, zone selection and favorite
        // selection; the last two match the actions sent by broadcastFavoriteSelected and zone
        // pickers.
        super.onCreate(savedInstanceState);
        intentFilter = new IntentFilter();
        intentFilter.addAction(CloudMessaging.Action.RELOAD_FUNDS);
        intentFilter.addAction(CloudMessaging.Action.RELOAD_USERSTATUS);
        intentFilter.addAction("no.syrorix.mobillett.action.ZONE_SELECTED");
        intentFilter.addAction("no.syrorix.mobillett.action.FAVORITE_SELECTED");

        // Each callback below ends by rebinding on the UI thread, because the views and drawer may
        // only be touched there; ticket types are also reloaded except after a funds reload, which
        // changes no ticket data.
        receiver = new AutomatBroadcastReceiver(new AutomatBroadcastReceiver.Listener() {
            @Override
            public void onZoneSelected(ZoneSelection zoneSelection) {
                // Stores and persists the zone and binds before the UI-thread reload queued below.
                AutomatFragment.this.onZoneSelected(zoneSelection);

                // Run on UI thread, just to guarantee
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        reBind();
                        downloadTicketTypes();
                    });
                }
            }

            @Override
            public void onFavoriteSelected(Favorite favorite) {
                // Favorites store only a sub menu point id, so the menu tree is fetched from the
                // root link to turn it back into a MenuPoint.
                try {
                    ResourceCollection<MenuPoint> menuPoints = app.getRoot().getMenusLink()
                            .getResource();

                    MenuPoint menuPoint = MenuPoint.findMenuPoint(menuPoints.getItems(),
                            favorite.getSubMenuPoint());
                    // An unknown sub menu id leaves the current sub menu and zone untouched, but
                    // the views are still rebound and ticket types reloaded.
                    if (menuPoint != null) {
                        AutomatFragment.this.onFavoriteSelected(menuPoint, favorite);
                    }

                    // Hides the overlay that may still be showing while a remembered selection is
                    // restored.
                    progressOverlay.hide();
                    bind();
                } catch (NoSuchLinkException | LinkNotResolvedException e) {
                }
                // Run on UI thread, just to guarantee
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        reBind();
                        downloadTicketTypes();
                    });
                }
            }

            @Override
            public void onFundsReload() {
                // Run on UI thread, just to guarantee
                if (getActivity() != null) {
                    // Only the drawer depends on funds, so no ticket-type download is queued here.
                    getActivity().runOnUiThread(() -> reBind());
                }
            }

            @Override
            public void onUserStatusReload() {
                // Run on UI thread, just to guarantee
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        reBind();
                        downloadTicketTypes();
                    });
                }
            }
        });
    }

    /**
     * Handles the result of the zone selection screen.
     */
    private final ActivityResultLauncher<Intent> zoneChangeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled picker or a missing result Intent leaves the current zone unchanged.
                if (Activity.RESULT_OK == result.getResultCode()) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        // onZoneSelected persists and binds the new zone; no ticket-type download
                        // is started on this path.
                        ZoneSelection zoneSelection = (ZoneSelection) intent
                                .getSerializableExtra("no.syrorix.mobillett.model.ZoneSelection.extra.ZONE_SELECTION");
                        onZoneSelected(zoneSelection);
                    }
                }
            });

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (getContext() != null) {
            // The menu must contain this item; the favorites action is shown only once at least
            // one favorite exists for this menu point, which onPurchaseFinished creates.
            MenuItem menuItem = menu.findItem(R.id.zone_action_menu_favorite);
            List<Favorite> favorites = FavoriteTicketsHandler
                    .getFavorites(getContext(), menuPointId);
            menuItem.setVisible(favorites.size() > 0);
        }
    }

    protected void automatFragmentInit() {
        // Must run after the subclass has assigned the view fields, since every line here
        // dereferences them.
        ticketTypeList.setItemAnimator(null);
        ticketTypeList.setLayoutManager(new TicketTypeListLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        ticketTypeList.addItemDecoration(getDivider(getContext()));
        // Registers this fragment for category bar taps and drawer events; setColors then applies
        // the subclass colour resources.
        subMenuBarView.setListener(this);
        buyDrawer.setListener(this);
        setColors();
    }

    // region Layout resources
    protected abstract int getBackgroundColorResId();

    protected abstract int getEmptyViewTextColorResId();

    protected abstract int getEmptyStateDrawableResId();

    protected abstract RecyclerView.ItemDecoration getDivider(Context context);

    // endregion Layout resources

    private void setColors() {
        // Uses the subclass hooks below, so those must return valid resource ids before
        // automatFragmentInit runs.
        ticketTypeListWrapper.setBackgroundColor(ContextCompat
                .getColor(getContext(), getBackgroundColorResId()));
        emptyViewText.setTextColor(ContextCompat
                .getColor(getContext(), getEmptyViewTextColorResId()));
        emptyViewIllustration.setImageResource(getEmptyStateDrawableResId());
    }

    // region Download items
    protected abstract void downloadTicketTypes();

    // endregion Download items

    // region OnResume and OnPause events
    public boolean closeBuyDrawer() {
        // Passes through the drawer's result so a caller can tell whether a collapse actually
        // happened.
        return buyDrawer.collapse();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered first, because setDefaultProperties below broadcasts to this same receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);

        // The boolean is forwarded to the drawer unchanged; the same call is made in reBind.
        buyDrawer.loadPaymentChannels(false);
        bind();
        // Each resume starts with the drawer closed.
        buyDrawer.collapse();

        // Restore the last selection, or fall back to the default sub menu
        setDefaultProperties();

        // Runs before the next line on purpose: a channel id cleared here is empty when
        // applyDefaultPaymentChannelIfNoneSelected checks it, so the server default takes its
        // place.
        resetDefaultPaymentChannelIfNoValidCards();
        applyDefaultPaymentChannelIfNoneSelected();
    }

    private void setDefaultProperties() {
        try {
            // A null sub menu id asks for the last selection across this menu point;
            // NoSuchElementException signals that nothing has been stored yet.
            Favorite favorite = LastSelectionHandler
                    .getLastSelection(getContext(), menuPointId, null);

            // The stored selection is applied through the local broadcast and the receiver's
            // onFavoriteSelected, not directly, so it follows the same path as picking a favorite.
            broadcastFavoriteSelected(getContext(), favorite);
        } catch (NoSuchElementException e) {
            try {
                // Fallback when nothing is stored: keep an already chosen sub menu, otherwise use
                // the menu point's default one, and start with no zone.
                MenuPoint menuPoint = app.getMenuPoint(menuPointId);
                if (menuPoint != null && selectedSubMenu == null) {
                    selectedSubMenu = MenuPoint.findMenuPoint(menuPoint.getSubMenus(),
                            menuPoint.getDefaultSubMenuId());
                }
                // A NONE-type zone lets getTicketResources fetch ticket types for categories that
                // need no zone.
                zoneSelection = new ZoneSelection(ZoneModel.Type.NONE);
                bind();
                downloadTicketTypes();
            } catch (IndexOutOfBoundsException ez) {
                ez.printStackTrace();
            }
        }
    }

    public static void broadcastFavoriteSelected(Context context, Favorite favorite) {
        // Sent locally to the application-wide broadcast manager, so any resumed AutomatFragment
        // receives it.
        Intent intent = new Intent();
        intent.setAction("no.syrorix.mobillett.action.FAVORITE_SELECTED");
        intent.putExtra("no.syrorix.mobillett.model.Favorite.extra.FAVORITE_DATA", favorite);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        // Unregistered before the base pause so no broadcast is delivered to a paused fragment.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        super.onPause();
    }
    // endregion OnResume and OnPause events

    // region Ticket types
    protected List<TicketType> getTicketResources(TicketTypeCategory category)
            throws RestServiceException, NoSuchLinkException {
        try {
            // A null category, or a zone-based category without a chosen zone, yields an empty
            // list, as does an unresolved link; REST and missing-link errors still reach the
            // caller.
            if (category != null) {
                ZoneModel zoneModel = category.getZoneModelLink().getResource();
                // Example: a NONE zone model fetches right away, while a zone model of another
                // type waits until the user has picked a zone.
                if (zoneModel.getType().equals(ZoneModel.Type.NONE) || zoneSelection
                        .isZoneSelected()) {
                    // The query carries the stored payment channel id, which is why
                    // onPaymentSelected reloads ticket types when the channel changes.
                    ResourceCollection<TicketType> ticketTypes = category.getTicketTypesLink(
                            app.getPrefs().getPaymentChannelId(),
                            zoneSelection.getId(true),
                            zoneSelection.getId(false)).httpGet(api.getRestTemplate());
                    return ticketTypes.getItems();
                }
            }
        } catch (LinkNotResolvedException e) {
        }
        return new ArrayList<>();
    }

    // endregion Ticket types

    // region Menu and zone events
    @Override
    public void onTicketTypeCategoryBarClick() {
        // The picked sub menu is expected back with request code
        // REQUEST_TICKET_TYPE_CATEGORY_SELECTION and goes to onSubMenuPointSelectionResult.
        SubMenuSelectionActivity_
                .intent(this)
                .menuPoint(app.getMenuPoint(menuPointId))
                .startForResult(REQUEST_TICKET_TYPE_CATEGORY_SELECTION);
    }

    @Override
    public void onDragHandleClick() {
        //do nothing
    }

    protected void onBlurViewClick() {
        // Tapping the blurred area behind the drawer closes it.
        buyDrawer.collapse();
    }

    /**
     * With a card just added or the account refilled, the purchase goes on as a tap on Buy would.
     */
    protected void onRequestConfirmCanPayResult(int resultCode) {
        // Cancelling the card or refill screen drops the purchase; RESULT_OK repeats every check
        // in onBuyButtonClick.
        if (resultCode == Activity.RESULT_OK) {
            onBuyButtonClick();
        }
    }

    @Override
    public void onZoneSwitchDirectionClicked() {
        // Only a zone that has actually been chosen has a direction to switch; a NONE selection is
        // still persisted and ticket types reloaded.
        if (zoneSelection != null && zoneSelection.isZoneSelected()) {
            zoneSelection.switchDirection();
        }
        // selectedSubMenu must be set here, since its id keys the stored selection.
        LastSelectionHandler
                .putSelection(getContext(), menuPointId, selectedSubMenu.getId(), zoneSelection);
        downloadTicketTypes();
    }

    @Override
    public void onZoneChangeClicked() {
        try {
            // The zone model is reached through the sub menu's ticket type category; a null sub
            // menu or a failing link is caught below and the picker is not opened.
            ZoneModel zoneModel = selectedSubMenu.getTicketTypeCategoryLink()
                    .getResource()
                    .getZoneModelLink()
                    .getResource();
            // The zone model builds the picker Intent itself, seeded with the current selection;
            // its result comes back through zoneChangeLauncher.
            Intent zoneSelectionIntent = zoneModel.getZoneSelectionIntent(this, zoneSelection);
            zoneChangeLauncher.launch(zoneSelectionIntent);
        } catch (LinkNotResolvedException | NoSuchLinkException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    protected void onZoneSelected(ZoneSelection zoneSelection) {
        // Persisted under the current sub menu so that onSubMenuPointSelected and
        // setDefaultProperties can restore it later.
        this.zoneSelection = zoneSelection;
        LastSelectionHandler
                .putSelection(getContext(), menuPointId, selectedSubMenu.getId(), zoneSelection);
        bind();
    }

    protected void onFavoriteSelected(MenuPoint menuPoint, Favorite favorite) {
        // Set before onZoneSelected because that method persists the zone under selectedSubMenu's
        // id.
        this.selectedSubMenu = menuPoint;
        onZoneSelected(favorite.getSelection());
    }

    protected void onSubMenuPointSelectionResult(int resultCode, MenuPoint menuPoint) {
        if (resultCode == Activity.RESULT_OK) {
            onSubMenuPointSelected(menuPoint);
        }
    }

    private void onSubMenuPointSelected(MenuPoint menuPoint) {
        // Does not bind or download; the caller must refresh the views afterwards.
        selectedSubMenu = menuPoint;
        // Cleared first so that a stored entry without a selection also falls through to the NONE
        // default below.
        zoneSelection = null;
        try {
            // Restores the zone last used for this specific sub menu, so switching between sub
            // menus keeps each one's own zone.
            zoneSelection = LastSelectionHandler
                    .getLastSelection(getContext(), menuPointId, selectedSubMenu.getId())
                    .getSelection();
        } catch (NoSuchElementException e) {

        }
        if (zoneSelection == null) {
            zoneSelection = new ZoneSelection(ZoneModel.Type.NONE);
        }
        // Writing the default back means the next switch to this sub menu finds an entry.
        LastSelectionHandler
                .putSelection(getContext(), menuPointId, selectedSubMenu.getId(), zoneSelection);
    }

    // endregion Menu and zone events

    // region Binding
    protected void bind() {
        // Stays empty when there is no sub menu or the category link fails, which hides the
        // disclaimer.
        String disclaimer = "";
        try {
            disclaimer = selectedSubMenu.getTicketTypeCategoryLink().getResource().getDisclaimer();
        } catch (NullPointerException | NoSuchLinkException | LinkNotResolvedException e) {
        }

        disclaimerView.setVisibility(TextUtils.isEmpty(disclaimer) ? View.GONE : View.VISIBLE);
        disclaimerView.setText(disclaimer);

        // The bars are rebound from selectedSubMenu and zoneSelection on every bind, so those
        // fields are the single source of what is shown.
        subMenuBarView.bind(selectedSubMenu);
        zoneBarView.setListener(this);
        zoneBarView.bind(zoneSelection);

        try {
            // Any failure to resolve the user or the selected payment channel falls back to
            // binding the drawer with null user and channel, keeping the sum and selection state.
            buyDrawer.bind(
                    R.string.buy_ticket,
                    getPurchaseSum(),
                    app.getUser(),
                    PaymentChannel.getSelectedPaymentChannel(app),
                    hasSelection()
            );
        } catch (NotLoggedInException | NoSuchLinkException | LinkNotResolvedException |
                PaymentChannelNotFoundException e) {
            buyDrawer.bind(
                    R.string.buy_ticket,
                    getPurchaseSum(),
                    null,
                    null,
                    hasSelection()
            );
        }

        // Example: with isSimpleList true and one sub menu the bar is hidden; with isSimpleList
        // false it stays visible but, having only one sub menu, is not selectable.
        MenuPoint menuPoint = app.getMenuPoint(menuPointId);
        subMenuBarView.setVisibility(
                isSimpleList && (menuPoint == null
                        || menuPoint.getSubMenus().size() <= 1) ? View.GONE : View.VISIBLE
        );

        subMenuBarView.setSelectable(
                menuPoint != null && menuPoint.getSubMenus().size() > 1);
        // The blur callback is attached only while the drawer can expand; otherwise any previous
        // callback is removed.
        if (buyDrawer.isExpandable()) {
            buyDrawer.setBottomSheetCallback(new BlurringBottomSheetCallback(blurView, buyDrawer));
        } else {
            buyDrawer.setBottomSheetCallback(null);
        }
    }

    protected boolean hasSelection() {
        // True as soon as any selection has a positive amount; an empty selection list gives
        // false.
        for (TicketTypeSelection selection : getSelection()) {
            if (selection.getAmount() > 0) {
                return true;
            }
        }
        return false;
    }

    protected void reBind() {
        // Refreshes the drawer's payment channels before binding them.
        buyDrawer.loadPaymentChannels(false);
        bind();
    }

    // endregion Binding

    // region Payment
    protected abstract List<TicketTypeSelection> getSelection();

    protected abstract double getPurchaseSum();

    @Override
    public void onPaymentSelected(PaymentChannel paymentChannel) {
        // Choosing the already stored channel is ignored, so no rebind or reload happens.
        String paymentChannelId = app.getPrefs().getPaymentChannelId();
        if (!paymentChannel.getId().equals(paymentChannelId)) {
            app.getPrefs().setPaymentChannelId(paymentChannel.getId());
            bind();

            // Ticket types depend on the channel, so they are reloaded unless a zone-based
            // category still has no zone chosen.
            if (zoneSelection == null
                    || ZoneModel.Type.NONE.equals(zoneSelection.getZoneModelType())
                    || zoneSelection.isZoneSelected()) {
                downloadTicketTypes();
            }
        }
    }

    @Override
    public void onBuyButtonClick() {
        // Checks run in order: login first, then a non-empty selection, then a usable payment
        // channel.
        if (!app.isLoggedIn()) {
            RegisterActivity_.intent(getActivity()).startForResult(SideMenuActivity.REQUEST_REGISTER);
        } else if (!hasSelection()) {
            Toast.makeText(getActivity(), getString(R.string.msg_buy_notype),
                    Toast.LENGTH_LONG).show();
        } else {
            try {
                // Without a usable channel the drawer is expanded so the user can pick one instead
                // of failing silently.
                PaymentChannel paymentChannel = PaymentChannel.getSelectedPaymentChannel(app);
                startPurchase(paymentChannel);
            } catch (PaymentChannelNotFoundException | LinkNotResolvedException |
                    NoSuchLinkException | NotLoggedInException e) {
                // No usable payment channel, show the payment options
                buyDrawer.expand();
            }
        }
    }

    protected void startPurchase(PaymentChannel selectedPaymentChannel) {
        // PaymentHelper decides what is needed before paying: a new card, a refill, or nothing, in
        // which case it passes the payment method id on.
        PaymentHelper.startPurchase(
                app,
                (MobillettActivity) getActivity(),
                this,
                new PaymentHelper.PaymentListener() {
                    @Override
                    public void onNewCreditCardRequired() {
                        // Both card and refill screens return with REQUEST_CONFIRM_CAN_PAY, whose
                        // result onRequestConfirmCanPayResult turns into another buy attempt.
                        CreditCardListActivity_.intent(AutomatFragment.this)
                                .doAddCard(true)
                                .doPurchaseAfter(true)
                                .startForResult(REQUEST_CONFIRM_CAN_PAY);
                    }

                    @Override
                    public void onRefillRequired() {
                        RefillSelectAmountActivity_.intent(AutomatFragment.this)
                                .startForResult(REQUEST_CONFIRM_CAN_PAY);
                    }

                    @Override
                    public void onPaymentReadyToBeProcessed(String paymentMethodId) {
                        // The order is only sent once the user confirms the dialog.
                        showConfirmationDialog(paymentMethodId, selectedPaymentChannel);
                    }
                },
                getPurchaseSum(),
                selectedPaymentChannel
        );
    }

    private void showConfirmationDialog(String paymentMethodId, PaymentChannel selectedPaymentChannel) {
        try {
            // The dialog shows the current selection, zone and the sub menu's category; if the
            // category link fails, a toast with the error replaces the dialog.
            ConfirmationDialogFragment.newInstance(
                    getSelection(),
                    zoneSelection,
                    selectedSubMenu.getTicketTypeCategoryLink().getResource()
            ).setListener(new ConfirmationDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirmClick() {
                    startPurchasingProcess(paymentMethodId, selectedPaymentChannel);
                }

                @Override
                public void onMyTicketsClick() {
                    // Navigation is skipped if the fragment was detached while the dialog was
                    // open.
                    if (AutomatFragment.this.isAdded()) {
                        ((SideMenuActivity) AutomatFragment.this.getActivity())
                                .navigateTo(R.id.side_menu_item_ticket_list);
                    }
                }
            }).show(getActivity().getSupportFragmentManager(), "confirmation_dialog");
        } catch (NoSuchLinkException | LinkNotResolvedException e) {
            if (isAdded()) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void startPurchasingProcess(String paymentMethodId,
                                          PaymentChannel selectedPaymentChannel) {
        // The callbacks below need the activity and context, so a detached fragment sends nothing.
        if (!isAdded()) {
            return;
        }

        // A valid payment method is selected, buy the tickets
        UnifiedAuthenticator.authenticate(getActivity(),
                Security.Type.fromString(securityPrefs.securityType().get()),
                () -> {
                    try {
                        List<TicketTypeSelection> ticketSelections = getSelection();

                        // Built inside the authentication callback, so the selection, channel id
                        // and zone are read after the user has authenticated.
                        TicketOrderRequest orderRequest = new TicketOrderRequest(ticketSelections,
                                app.getUser(),
                                app.getPrefs().getPaymentChannelId(),
                                zoneSelection
                        );
                        // Gives external payment apps a URL with the app's scheme to return to.
                        orderRequest
                                .setExternalAppPaymentCallbackUrl(
                                        getString(R.string.external_payment_app_redirect_scheme)
                                                + "://");
                        // A null payment method id sends the order without a card id.
                        if (paymentMethodId != null) {
                            orderRequest.setCreditCard(paymentMethodId);
                        }

                        buyTicketRequest(orderRequest, selectedPaymentChannel);
                    } catch (NotLoggedInException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    protected void buyTicketRequest(
            TicketOrderRequest ticketOrderRequest,
            PaymentChannel selectedPaymentChannel) {
        // Runs the order POST off the UI thread; the overlay and purchase flag are set on start
        // and the overlay is hidden on end.
        new BackgroundLoader<>(
                getContext(),
                new SimpleBackgroundTask<TicketOrderResponse>() {
                    @Override
                    public void onLoadStart() {
                        super.onLoadStart();
                        // Records that a purchase is in progress before the request is sent.
                        if (isAdded()) {
                            PurchasePreferences_ purchasePreferences =
                                    new PurchasePreferences_(getContext());
                            purchasePreferences
                                    .edit()
                                    .purchaseInProgress()
                                    .put(true)
                                    .apply();
                            progressOverlay.show();
                        }
                    }

                    @Override
                    public void onLoadEnd(Context context) {
                        super.onLoadEnd(context);
                        if (isAdded()) {
                            progressOverlay.hide();
                        }
                    }

                    @Override
                    public TicketOrderResponse onLoadExecute() throws Exception {
                        // For account payments the user's funds are downloaded again right after
                        // the order, so the balance shown next includes the charge.
                        TicketOrderResponse ticketResponse = app.getUser()
                                .getTicketOrderLink()
                                .httpPost(api.getRestTemplate(), ticketOrderRequest);
                        if (PaymentChannelType.ACCOUNT.equals(selectedPaymentChannel.getType())) {
                            app.getUser().downloadFunds(api.getRestTemplate());
                        }
                        return ticketResponse;
                    }

                    @Override
                    public void onLoadSuccess(TicketOrderResponse result) {
                        super.onLoadSuccess(result);
                        // The favorite is saved before external confirmation is attempted.
                        onPurchaseFinished();

                        // Confirmation failures are shown as a toast with the exception message,
                        // only while the fragment is still added.
                        PaymentHelper.confirmOrderExternallyOrError(
                                getActivity(),
                                result,
                                exception -> {
                                    if (AutomatFragment.this.isAdded()) {
                                        Toast.makeText(
                                                app,
                                                getString(
                                                        R.string.order_confirmation_failed)
                                                        + "\n"
                                                        + exception.getMessage(),
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }
                                },
                                selectedPaymentChannel,
                                REQUEST_EXTERNAL_PAYMENT
                        );
                    }

                    @Override
                    public void onLoadError(Context context, Exception e) {
                        super.onLoadError(context, e);
                        // Ask the user to refetch the tickets from the ticket list
                        if (isAdded() && !(e instanceof RestServiceException)) {
                            // Non-REST errors leave it unclear whether the order went through, so
                            // the user is sent to the ticket list to reload; REST errors get no
                            // dialog here.
                            SideMenuActivity activity = (SideMenuActivity) getActivity();
                            new CustomDialog(
                                    getActivity(),
                                    getString(R.string.msg_refetch_tickets_title),
                                    getString(R.string.msg_refetch_tickets_message),
                                    getString(R.string.ok),
                                    null,
                                    (dialog, which) -> {
                                        // Checked again when the button is tapped because the
                                        // dialog can outlive the fragment.
                                        if (isAdded()) {
                                            activity
                                                    .navigateTo(R.id.side_menu_item_ticket_list);
                                        }
                                    },
                                    null
                            );
                        }
                    }
                }
        ).start();
    }

    protected void onPurchaseFinished() {
        if (isAdded()) {
            // Stores the just-bought sub menu and zone as a favorite, which makes the favorites
            // action in onPrepareOptionsMenu visible.
            FavoriteTicketsHandler.putFavorite(
                    getContext(),
                    menuPointId,
                    selectedSubMenu.getId(),
                    selectedSubMenu.getTitle(),
                    zoneSelection
            );
        }
    }

    protected void resetDefaultPaymentChannelIfNoValidCards() {
        try {
            // Throttled: the check runs only when the last automatic channel change is older than
            // the server timeout, and any lookup failure skips it.
            User user = app.getUser();

            // Reset payment channel id if all credit cards has expired

            int timeout = 0;
            int defaultResetTimeoutInMinutes;

            ResourceCollection_PaymentChannel paymentChannels = User_LinkyExtKt
                    .getPaymentChannelsLink(user)
                    .getResource();
            defaultResetTimeoutInMinutes =
                    paymentChannels.defaultResetTimeoutInMinutes;
            // The server gives minutes; zero means use 1440 minutes.
            timeout = defaultResetTimeoutInMinutes;

            if (defaultResetTimeoutInMinutes == 0) {
                timeout = 1440; // 24 hours
            }

            PurchasePreferences_ purchasePreferences = new PurchasePreferences_(getContext());
            // Example: with a 30-minute timeout the limit is now minus 1800 seconds; a change
            // stamped 1000 seconds ago skips the check, one stamped 2000 seconds ago runs it.
            if (purchasePreferences.lastPaymentChannelAutoChangeTimestampInSeconds().get() <
                    ((System.currentTimeMillis() / 1000) - (timeout * 60))) {
                PaymentChannel paymentChannel = PaymentChannel.getSelectedPaymentChannel(app);
                // Only a credit card channel is ever cleared here.
                if (paymentChannel.getType() == PaymentChannelType.CREDITCARD) {
                    List<PaymentMethodCreditCard> creditCards = user.getCreditCards();

                    // Starts true for an empty list or an expired first card; any card that is not
                    // expired then sets it false. Example: expired then valid gives false, so the
                    // channel stays.
                    boolean allExpiredCreditCards = creditCards.size() == 0 || creditCards
                            .get(0).isExpired();
                    for (PaymentMethodCreditCard creditCard : creditCards) {
                        if (!allExpiredCreditCards || !creditCard.isExpired()) {
                            allExpiredCreditCards = false;
                        }
                    }
                    if (allExpiredCreditCards) {

                        // An empty id lets applyDefaultPaymentChannelIfNoneSelected pick the
                        // server default in the same onResume.
                        app.getPrefs().setPaymentChannelId("");
                        purchasePreferences
                                .edit()
                                .lastPaymentChannelAutoChangeTimestampInSeconds()
                                .put(System.currentTimeMillis() / 1000)
                                .apply();
                    }
                }
            }
        } catch (PaymentChannelNotFoundException | LinkNotResolvedException |
                NoSuchLinkException | NotLoggedInException e) {
            e.printStackTrace();
        }
    }

    protected void applyDefaultPaymentChannelIfNoneSelected() {
        try {
            User user = app.getUser();

            ResourceCollection_PaymentChannel paymentChannels =
                    User_LinkyExtKt.getPaymentChannelsLink(user).getResource();
            // Applied only when no channel id is stored and the server names a default.
            String defaultPaymentChannel = paymentChannels.defaultPaymentChannel;

            if (app.getPrefs().getPaymentChannelId()
                    .isEmpty() && defaultPaymentChannel != null) {
                app.getPrefs().setPaymentChannelId(defaultPaymentChannel);
                // Stamping the time also holds off the expired-card reset for the next full
                // timeout.
                PurchasePreferences_ purchasePreferences = new PurchasePreferences_(getContext());
                purchasePreferences.edit()
                        .lastPaymentChannelAutoChangeTimestampInSeconds()
                        .put(System.currentTimeMillis() / 1000)
                        .apply();
            }
        } catch (LinkNotResolvedException | NoSuchLinkException | NotLoggedInException e) {
            e.printStackTrace();
        }
    }

    //endregion Payment

    protected void onFavoriteActionClick() {
        // Hosts other than SideMenuActivity ignore the click.
        if (getActivity() instanceof SideMenuActivity) {
            ((SideMenuActivity) getActivity()).toggleFavoriteSideView();
        }
    }

    @Override
    protected long getTimerCycleTimeInMillis() {
        // One minute per timer cycle of the base TimerFragment.
        return 60000L;
    }

}

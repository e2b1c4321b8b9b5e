package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.fragments.AutomatFragment;
import no.syrorix.mobillett.fragments.AutomatPeriodTicketFragment_;
import no.syrorix.mobillett.fragments.AutomatSingleTicketFragment_;
import no.syrorix.mobillett.fragments.BackNavigationFragment;
import no.syrorix.mobillett.fragments.InfoAndPricesFragment_;
import no.syrorix.mobillett.fragments.RealtimeFragment_;
import no.syrorix.mobillett.fragments.SettingsFragment_;
import no.syrorix.mobillett.fragments.TicketListFragment_;
import no.syrorix.mobillett.fragments.TravelOtherPlacesFragment_;
import no.syrorix.mobillett.interfaces.FavoritesNavigationListener;
import no.syrorix.mobillett.model.AppSection;
import no.syrorix.mobillett.model.Favorite;
import no.syrorix.mobillett.model.MenuPoint;
import no.syrorix.mobillett.view.FavoritesNavigationView;
import no.syrorix.mobillett.view.ForceUpdateView;

/**
 * The main screen: a navigation drawer with one item per menu point of the root's menus, shown by
 * its AppSection, and the fixed items tickets, realtime, information and settings. The favourites
 * of a purchase menu point are in a second drawer at the end. A force-update from the root covers
 * everything with the update notice.
 */
public class SideMenuActivity extends MobillettActivity implements FavoritesNavigationListener {

    public static final int REQUEST_REGISTER = 0;

    protected DrawerLayout drawerLayout;

    protected NavigationView navigationView;

    protected FavoritesNavigationView favoritesNavigationView;

    protected ForceUpdateView forceUpdateView;

    private ActionBarDrawerToggle drawerToggle;

    private int selectedItemId;

    protected void afterViews() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.side_menu_open, R.string.side_menu_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();
        favoritesNavigationView.setListener(this);
        navigationView.setNavigationItemSelectedListener(item -> {
            navigateTo(item.getItemId());
            return true;
        });

        // Menu points go before the fixed items, in the order of the root's menus.
        Menu menu = navigationView.getMenu();
        // Menu points get runtime ids, stored back on each point so findMenuPoint can map a
        // clicked item to its point. Position i keeps the root's order inside the group.
        List<MenuPoint> menuPoints = app.getMenus();
        for (int i = 0; i < menuPoints.size(); i++) {
            MenuPoint menuPoint = menuPoints.get(i);
            MenuItem item = menu.add(R.id.side_menu_group_menu_points, View.generateViewId(), i, menuPoint.getTitle());
            item.setCheckable(true);
            menuPoint.setMenuId(item.getItemId());
        }

        // With a force-update only the notice shows: no screen is opened and the drawer stays
        // locked closed.
        if (app.getRoot() != null && app.getRoot().getForceUpdate() != null) {
            forceUpdateView.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            // No menu points: the ticket list opens instead.
            navigateTo(menuPoints.isEmpty() ? R.id.side_menu_item_ticket_list : menuPoints.get(0).getMenuId());
        }
    }

    /**
     * Shows the screen of a side menu item: a fixed item or the menu id of a menu point.
     */
    public void navigateTo(int menuItemId) {
        // Every navigation hides the force-update notice, including the calls from the result
        // handlers.
        forceUpdateView.setVisibility(View.GONE);
        String favoritesMenuPointId = null;
        Fragment fragment;
        if (menuItemId == R.id.side_menu_item_ticket_list) {
            fragment = TicketListFragment_.builder().build();
        } else if (menuItemId == R.id.side_menu_item_realtime) {
            fragment = RealtimeFragment_.builder().build();
        } else if (menuItemId == R.id.side_menu_item_information) {
            fragment = InfoAndPricesFragment_.builder().build();
        } else if (menuItemId == R.id.side_menu_item_settings) {
            fragment = SettingsFragment_.builder().build();
        } else {
            MenuPoint menuPoint = findMenuPoint(menuItemId);
            // An id that is neither fixed nor a menu point's changes nothing, and selectedItemId
            // is kept.
            if (menuPoint == null) {
                return;
            }
            AppSection section = menuPoint.getAppSection();
            // Several ticket types with counts (multi selection) are the single tickets' screen;
            // one type out of many (single selection) and the simple list are the period tickets'.
            if (AppSection.TRAVEL_OTHER_PLACED.equals(section)) {
                fragment = TravelOtherPlacesFragment_.builder().menuPointId(menuPoint.getId()).build();
            } else if (AppSection.AUTOMAT_MULTI_SELECTION.equals(section)) {
                fragment = AutomatSingleTicketFragment_.builder().menuPointId(menuPoint.getId()).build();
            } else {
                fragment = AutomatPeriodTicketFragment_.builder().menuPointId(menuPoint.getId())
                        .isSimpleList(AppSection.AUTOMAT_LIST.equals(section)).build();
            }
            // Only an AutomatFragment gets favourites. Otherwise favoritesMenuPointId stays null
            // and the end drawer gets locked.
            if (fragment instanceof AutomatFragment) {
                favoritesMenuPointId = menuPoint.getId();
            }
        }
        // Kept so onRegisterResult can reopen this screen.
        selectedItemId = menuItemId;
        getSupportFragmentManager().beginTransaction().replace(R.id.side_menu_content, fragment).commit();

        // menuItemId must be an item of the navigation menu; its title becomes the screen title.
        MenuItem item = navigationView.getMenu().findItem(menuItemId);
        navigationView.setCheckedItem(menuItemId);
        setTitle(item.getTitle());
        drawerLayout.closeDrawers();
        favoritesNavigationView.bind(favoritesMenuPointId);
        // The favourites drawer can be opened only while a menu point is bound to it.
        drawerLayout.setDrawerLockMode(favoritesMenuPointId != null ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
    }

    public void toggleFavoriteSideView() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }

    @Override
    public void onFavoritesNavigationItemClick(Favorite favorite) {
        drawerLayout.closeDrawer(GravityCompat.END);
        AutomatFragment.broadcastFavoriteSelected(this, favorite);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toggle handles the home button that opens the start drawer.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * An open drawer closes first; then the shown screen may handle back itself.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.side_menu_content);
        // The fragment's callback returns true when it has handled back itself.
        if (fragment instanceof BackNavigationFragment
                && ((BackNavigationFragment) fragment).getBackButtonCallback().invoke()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Registration (request 0) started by a screen through this activity shows that screen again
     * with the signed-in user.
     */
    protected void onRegisterResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            navigateTo(selectedItemId);
        }
    }

    /**
     * A payment completed after an order (AutomatFragment.REQUEST_EXTERNAL_PAYMENT) shows the
     * tickets.
     */
    protected void onPaymentResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            navigateTo(R.id.side_menu_item_ticket_list);
        }
    }

    /**
     * Linear search: the first menu point with the id wins, or null.
     */
    private MenuPoint findMenuPoint(int menuItemId) {
        for (MenuPoint menuPoint : app.getMenus()) {
            if (menuPoint.getMenuId() == menuItemId) {
                return menuPoint;
            }
        }
        return null;
    }
}

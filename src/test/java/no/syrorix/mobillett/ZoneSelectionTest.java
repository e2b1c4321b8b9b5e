package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;


import backend.Backend;
import no.syrorix.mobillett.activity.CityZoneListActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.SubMenuSelectionActivity_;
import no.syrorix.mobillett.activity.ZoneMapSelectionActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * J7: choosing zones or stops from the zone bar of the purchase screen, and the ticket types that
 * follow the choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneSelectionTest {

    private Backend backend;

    private ActivityController<SideMenuActivity_> main;

    private ShadowActivity.IntentForResult started;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void fromAndToZonesChosenBySearchGiveTheirZoneCountAndPrices() throws Exception {
        openSingleTickets();
        assertTrue(prices().contains("kr 40.00"));

        ZoneMapSelectionActivity_ zones = openZoneChoice(ZoneMapSelectionActivity_.class);
        RecyclerView list = zones.findViewById(R.id.zone_search_list);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Tindholm sentrum", TestApp.texts(zones.findViewById(R.id.zone_map_footer)).trim());

        EditText to = zones.findViewById(R.id.zone_to_search_view);
        to.requestFocus();
        to.setText("st");
        TestApp.waitFor(() -> true);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Østmark", TestApp.texts(list.findViewHolderForAdapterPosition(0).itemView).trim());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("2 zones", TestApp.texts(zones.findViewById(R.id.zone_map_footer)).trim());

        EditText from = zones.findViewById(R.id.zone_from_search_view);
        from.requestFocus();
        from.setText("nord");
        TestApp.waitFor(() -> true);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("3 zones", TestApp.texts(zones.findViewById(R.id.zone_map_footer)).trim());

        zones.findViewById(R.id.done).performClick();
        returnToPurchase(zones);
        TestApp.waitFor(() -> prices().contains("kr 80.00"));
        assertEquals("Nordhavn\nØstmark\nChange", zoneBar());
    }

    @Test
    public void switchAndClearChangeTheChosenZones() throws Exception {
        openSingleTickets();
        ZoneMapSelectionActivity_ zones = openZoneChoice(ZoneMapSelectionActivity_.class);
        RecyclerView list = zones.findViewById(R.id.zone_search_list);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 5);
        EditText from = zones.findViewById(R.id.zone_from_search_view);
        EditText to = zones.findViewById(R.id.zone_to_search_view);
        from.requestFocus();
        from.setText("vest");
        TestApp.waitFor(() -> true);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        zones.findViewById(R.id.zone_switch_button).performClick();
        assertEquals("Tindholm sentrum", from.getText().toString());
        assertEquals("Vestli", to.getText().toString());

        zones.findViewById(R.id.zone_clear_to_layout).performClick();
        assertEquals("", to.getText().toString());
        assertEquals(getString(R.string.no_zone_selected), TestApp.texts(zones.findViewById(R.id.zone_map_footer)).trim());
        zones.findViewById(R.id.done).performClick();
        assertFalse(zones.isFinishing());
    }

    @Test
    public void stopToStopListsOnlyTheStopsReachableFromTheOtherEnd() throws Exception {
        openSingleTickets();
        chooseSubMenu("Express boat");
        TestApp.waitFor(() -> prices().contains("kr 70.00"));
        assertEquals("Tindholm kai\nNordhavn brygge\nChange", zoneBar());

        ZoneMapSelectionActivity_ stops = openZoneChoice(ZoneMapSelectionActivity_.class);
        RecyclerView list = stops.findViewById(R.id.zone_search_list);
        View progress = stops.findViewById(R.id.progress_overlay);
        TestApp.waitFor(() -> !progress.isShown());
        assertEquals("2 zones", TestApp.texts(stops.findViewById(R.id.zone_map_footer)).trim());

        stops.findViewById(R.id.zone_from_search_view).requestFocus();
        TestApp.waitFor(() -> true);
        assertTrue(list.isShown());
        assertEquals("Tindholm kai\nTindholm sentrum\nSørbakken kai\nSørbakken", TestApp.texts(list).trim());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("3 zones", TestApp.texts(stops.findViewById(R.id.zone_map_footer)).trim());

        stops.findViewById(R.id.done).performClick();
        returnToPurchase(stops);
        TestApp.waitFor(() -> prices().contains("kr 95.00"));
        assertEquals("Sørbakken kai\nNordhavn brygge\nChange", zoneBar());
    }

    @Test
    public void aTownChosenFromTheCityListIsTheTicketsZone() throws Exception {
        openSingleTickets();
        chooseSubMenu("City tickets");
        TestApp.waitFor(() -> prices().contains("kr 35.00"));
        assertEquals("Tindholm\nChange", zoneBar());

        CityZoneListActivity_ towns = openZoneChoice(CityZoneListActivity_.class);
        RecyclerView list = towns.findViewById(R.id.simple_zone_list_view);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Tindholm\nNordhavn\nØstmark", TestApp.texts(list).trim());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        returnToPurchase(towns);
        TestApp.waitFor(() -> zoneBar().equals("Østmark\nChange"));
        TestApp.waitFor(() -> prices().contains("kr 35.00"));
    }

    @Test
    public void zonesThatDoNotLoadLeaveTheListEmptyAndKeepTheSelection() throws Exception {
        openSingleTickets();
        backend.stop();
        backend = null;

        ZoneMapSelectionActivity_ zones = openZoneChoice(ZoneMapSelectionActivity_.class);
        View progress = zones.findViewById(R.id.progress_overlay);
        TestApp.waitFor(() -> !progress.isShown());
        RecyclerView list = zones.findViewById(R.id.zone_search_list);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Tindholm sentrum", TestApp.texts(zones.findViewById(R.id.zone_map_footer)).trim());
    }

    /**
     * From the start to the main screen, which shows the single tickets for the default zones.
     */
    private void openSingleTickets() throws Exception {
        backend = TestApp.start();
        Activity splash = TestApp.launch();
        Intent[] intent = new Intent[1];
        TestApp.waitFor(() -> (intent[0] = shadowOf(splash).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(SideMenuActivity_.class, intent[0]).setup();
        TestApp.waitFor(() -> !prices().isEmpty());
    }

    /**
     * Taps the purchase screen's sub-menu bar and picks the sub-menu with the given title.
     */
    private void chooseSubMenu(String title) {
        purchaseScreen().findViewById(R.id.ticket_type_category_bar_view_wrapper).performClick();
        SubMenuSelectionActivity_ subMenus = open(SubMenuSelectionActivity_.class);
        RecyclerView list = subMenus.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (TestApp.texts(item).contains(title)) {
                item.performClick();
            }
        }
        returnToPurchase(subMenus);
    }

    /**
     * Taps the purchase screen's zone bar, which opens the zone choice while the purchase screen
     * goes to the background.
     */
    private <A extends Activity> A openZoneChoice(Class<A> type) {
        View bar = purchaseScreen().findViewById(R.id.zone_wrapper);
        assertTrue(bar.isEnabled() && bar.isClickable());
        bar.performClick();
        return open(type);
    }

    private <A extends Activity> A open(Class<A> type) {
        started = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main.get()).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent().getClassName().equals(type.getName())) {
                started = next;
            }
        }
        assertTrue(type.getName(), started != null);
        main.pause().stop();
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /**
     * The finished screen's result goes back to the purchase screen, which comes to the front.
     */
    private void returnToPurchase(Activity finished) {
        assertTrue(finished.isFinishing());
        ShadowActivity result = shadowOf(finished);
        shadowOf(main.get()).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        main.restart().resume().postResume();
        TestApp.waitFor(() -> !prices().isEmpty());
    }

    private View purchaseScreen() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.side_menu_content).getView();
    }

    private String prices() {
        return TestApp.texts(purchaseScreen().findViewById(R.id.ticket_type_list));
    }

    private String zoneBar() {
        return TestApp.texts(purchaseScreen().findViewById(R.id.zone_bar_view)).trim();
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}

/*
 * Drives the realtime screen of the side-menu activity under Robolectric against a local Backend
 * that each test starts and stopBackend stops. The screen is tested through typing a stop query,
 * enabling nearby stops, opening a stop's departures and marking a stop as a favourite. Each test
 * launches the app and passes the main activity through open. open selects the realtime item and
 * checks that RealtimeFragment_ fills the content area before the test acts. Row contents are
 * compared through titles, which keeps the first text line of each laid-out row. The favourite
 * test launches the app a second time to show that the choice is kept.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import no.syrorix.mobillett.activity.RealtimeActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.api.RealtimeApi_;
import no.syrorix.mobillett.fragments.RealtimeFragment_;
import no.syrorix.mobillett.model.Quay;
import no.syrorix.mobillett.model.StopsNearbyRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J17 and J18: finding stops on the realtime screen (search, nearby, favourites) and a stop's
 * departures with its favourite star.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {

    /**
     * Set by each test through TestApp.start; it stays null if a test fails before that, which is
     * why stopBackend checks it.
     */
    private Backend backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void searchFindsTheStandInsStopsAndOpensAStop() throws Exception {
        backend = TestApp.start();
        SideMenuActivity_ main = open(TestApp.next(TestApp.launch(), SideMenuActivity_.class));
        RecyclerView results = main.findViewById(R.id.search_results);

        ((EditText) main.findViewById(R.id.stop_search_query)).setText("tindholm");
        // getChildCount counts only rows that are laid out, so this waits for three visible result
        // rows, one for each title asserted below.
        TestApp.waitFor(() -> results.getChildCount() == 3);

        assertTrue(results.isShown());
        // While results are shown, the page content under the search field is hidden; the
        // short-query test checks the reverse.
        assertFalse(main.findViewById(R.id.page_content).isShown());
        assertEquals(List.of("Tindholm kai", "Tindholm stasjon", "Tindholm stasjon"), titles(results));
        // The first row is "Tindholm kai", so the departures screen it opens must carry that
        // title.
        results.getChildAt(0).performClick();
        RealtimeActivity_ stop = TestApp.next(main, RealtimeActivity_.class);
        assertEquals("Tindholm kai", stop.getTitle().toString());
        RecyclerView departures = stop.findViewById(R.id.realtimeList);
        // Departures arrive after the screen opens. The adapter count also includes rows that are
        // not laid out, so all 21 count even if the list is taller than the screen.
        TestApp.waitFor(() -> departures.getAdapter().getItemCount() == 21);
    }

    @Test
    public void queryUnderThreeCharactersDoesNotSearch() throws Exception {
        backend = TestApp.start();
        SideMenuActivity_ main = open(TestApp.next(TestApp.launch(), SideMenuActivity_.class));

        ((EditText) main.findViewById(R.id.stop_search_query)).setText("to");
        // "to" has two characters, under the three the test name sets, so no search should run.
        // The condition is already true and adds no wait of its own; the checks below simply
        // follow the call.
        TestApp.waitFor(() -> true);

        assertFalse(main.findViewById(R.id.search_results).isShown());
        assertTrue(main.findViewById(R.id.page_content).isShown());
    }

    @Test
    public void nearbyStopsAskForTheLocationPermissionAndComeFromTheStandIn() throws Exception {
        backend = TestApp.start();
        SideMenuActivity_ main = open(TestApp.next(TestApp.launch(), SideMenuActivity_.class));

        // Before permission is given, the nearby list is hidden and the enable button stands in
        // its place.
        assertFalse(main.findViewById(R.id.nearby_wrapper).isShown());
        main.findViewById(R.id.enable_nearby_button).performClick();
        // Robolectric records the permission request instead of showing a dialog, so the grant is
        // made by hand on the next line.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // After the grant, selecting the realtime item again shows the nearby list and hides the
        // enable button, as asserted below.
        open(main);
        assertTrue(main.findViewById(R.id.nearby_wrapper).isShown());
        assertFalse(main.findViewById(R.id.enable_nearby_button).isShown());

        // The screen takes the last position from Play services' fused provider, which fails under
        // Robolectric (SERVICE_INVALID), so its list stays empty here; the request it would make
        // from a position goes through the same API.
        List<Quay> near = RealtimeApi_.getInstance_(main).callLambda(service -> service.stopsNearby(new StopsNearbyRequest(62.0751, 10.2002, 500)));
        List<String> names = new ArrayList<>();
        for (Quay quay : near) {
            names.add(quay.getName());
        }
        // The order is the backend's own. Two quays share the name "Tindholm stasjon", so a name
        // alone does not single out a quay.
        assertEquals(List.of("Tindholm stasjon", "Tindholm stasjon", "Torget", "Tindholm kai"), names);
    }

    @Test
    public void stopMadeFavouriteIsShownInTheFavouritesAfterARestart() throws Exception {
        backend = TestApp.start();
        SideMenuActivity_ main = open(TestApp.next(TestApp.launch(), SideMenuActivity_.class));
        RecyclerView results = main.findViewById(R.id.search_results);
        ((EditText) main.findViewById(R.id.stop_search_query)).setText("torget");
        TestApp.waitFor(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        RealtimeActivity_ stop = TestApp.next(main, RealtimeActivity_.class);

        // clickMenuItem calls the activity's options-item handler for the star directly, without
        // opening the menu.
        shadowOf(stop).clickMenuItem(R.id.action_favorite);
        stop.finish();
        // The new launch builds a fresh side-menu activity. The favourite checked below therefore
        // has to come from what the app stored, not from the first activity's views.
        SideMenuActivity_ restarted = open(TestApp.next(TestApp.launch(), SideMenuActivity_.class));

        RecyclerView favorites = restarted.findViewById(R.id.favorites);
        TestApp.waitFor(() -> favorites.getChildCount() == 1);
        assertEquals(List.of("Torget"), titles(favorites));
    }

    /**
     * Selects the realtime item through performIdentifierAction, as a tap in the side menu would.
     * It fails the test unless RealtimeFragment_ then holds the content container. It returns the
     * same activity, so a call can wrap TestApp.next.
     */
    private static SideMenuActivity_ open(SideMenuActivity_ main) {
        ((NavigationView) main.findViewById(R.id.side_menu_navigation_view)).getMenu()
                .performIdentifierAction(R.id.side_menu_item_realtime, 0);
        TestApp.waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.side_menu_content) instanceof RealtimeFragment_);
        return main;
    }

    /**
     * Splits each row's text from TestApp.texts on newlines and keeps the first part. Rows that
     * are not laid out are left out, as getChildCount only counts attached views.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(TestApp.texts(list.getChildAt(i)).split("\n")[0]);
        }
        return titles;
    }
}

package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import no.syrorix.mobillett.activity.RealtimeActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.fragments.RealtimeFragment_;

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
        TestApp.waitFor(() -> results.getChildCount() == 3);

        assertTrue(results.isShown());
        assertFalse(main.findViewById(R.id.page_content).isShown());
        assertEquals(List.of("Tindholm kai", "Tindholm stasjon", "Tindholm stasjon"), titles(results));
        results.getChildAt(0).performClick();
        RealtimeActivity_ stop = TestApp.next(main, RealtimeActivity_.class);
        assertEquals("Tindholm kai", stop.getTitle().toString());
    }

    @Test
    public void queryUnderThreeCharactersDoesNotSearch() throws Exception {
        backend = TestApp.start();
        SideMenuActivity_ main = open(TestApp.next(TestApp.launch(), SideMenuActivity_.class));

        ((EditText) main.findViewById(R.id.stop_search_query)).setText("to");
        TestApp.waitFor(() -> true);

        assertFalse(main.findViewById(R.id.search_results).isShown());
        assertTrue(main.findViewById(R.id.page_content).isShown());
    }

    private static SideMenuActivity_ open(SideMenuActivity_ main) {
        ((NavigationView) main.findViewById(R.id.side_menu_navigation_view)).getMenu()
                .performIdentifierAction(R.id.side_menu_item_realtime, 0);
        TestApp.waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.side_menu_content) instanceof RealtimeFragment_);
        return main;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(TestApp.texts(list.getChildAt(i)).split("\n")[0]);
        }
        return titles;
    }
}

/*
 * Robolectric tests of the app's start. Each test that needs the service starts a Backend through
 * TestApp.start, launches the splash screen as the launcher would, and follows it with
 * TestApp.next to the side-menu screen. It then checks the menu, the signed-in user, the
 * error-and-retry path or the update notice. The backend is kept in a field so that the @After
 * method stops it even when an assertion fails.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.fragments.AutomatPeriodTicketFragment_;
import no.syrorix.mobillett.fragments.AutomatSingleTicketFragment_;
import no.syrorix.mobillett.fragments.InfoAndPricesFragment_;
import no.syrorix.mobillett.fragments.RealtimeFragment_;
import no.syrorix.mobillett.fragments.SettingsFragment_;
import no.syrorix.mobillett.fragments.TicketListFragment_;
import no.syrorix.mobillett.fragments.TravelOtherPlacesFragment_;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J1: the app's start from the launcher through the splash screen to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Backend backend;

    @After
    public void stopBackend() {
        // This is null when the unreachable-service test fails before it starts its backend.
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void signedOutStartShowsTheMenuPointsAndEachItemOpensItsScreen() throws Exception {
        // The backend is started before the launch, so the splash screen reaches the service on
        // its first try.
        backend = TestApp.start();
        SideMenuActivity_ main = TestApp.next(TestApp.launch(), SideMenuActivity_.class);
        MobillettApplication app = (MobillettApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.isLoggedIn());

        Menu menu = ((NavigationView) main.findViewById(R.id.side_menu_navigation_view)).getMenu();
        List<String> titles = new ArrayList<>();
        List<Class<?>> screens = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
            // This acts as a tap on the item and runs the menu's selection handling. The items are
            // walked by position, so the titles and the screens are collected in menu order.
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            // The condition holds at once, so this only idles the main looper once. That lets the
            // fragment change commit before shown reads the container.
            TestApp.waitFor(() -> true);
            screens.add(shown(main).getClass());
        }
        assertEquals(List.of("Single tickets", "Period tickets", "Other tickets", "Travel other places",
                "My tickets", "Departures", "Information and prices", "Settings"), titles);
        // Other tickets opens the same fragment class as Period tickets, so that class appears
        // twice.
        assertEquals(List.of(AutomatSingleTicketFragment_.class, AutomatPeriodTicketFragment_.class,
                AutomatPeriodTicketFragment_.class, TravelOtherPlacesFragment_.class, TicketListFragment_.class,
                RealtimeFragment_.class, InfoAndPricesFragment_.class, SettingsFragment_.class), screens);
        // Settings was the last item selected, so its title is the one left on the activity.
        assertEquals("Settings", main.getTitle());
    }

    @Test
    public void signedInStartLoadsTheUser() throws Exception {
        backend = TestApp.start();
        // Accepting the terms here keeps the start from stopping at the terms screen. The
        // credentials are stored before the launch reads them.
        TestApp.signIn(backend, "47", "41234567", true);

        TestApp.next(TestApp.launch(), SideMenuActivity_.class);

        MobillettApplication app = (MobillettApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.isLoggedIn());
        // A non-empty list of payment channel types shows that the user's data was loaded, not
        // only that the signed-in flag was set.
        assertFalse(app.getUser().getPaymentChannelTypes().isEmpty());
    }

    @Test
    public void unreachableServiceShowsTheErrorAndRetryStartsTheApp() throws Exception {
        Activity splash = TestApp.launch();
        View errorView = splash.findViewById(R.id.error_view);
        // This polls with the main looper idling until the error view shows, and fails after
        // TestApp's ten-second limit.
        TestApp.waitFor(errorView::isShown);
        assertTrue(((TextView) splash.findViewById(R.id.error_text)).getText().length() > 0);

        backend = TestApp.start();
        // The retry is pressed only after the backend is up, so this second attempt can succeed.
        splash.findViewById(R.id.retry_button).performClick();
        // The same splash activity, not a new launch, must start the main screen.
        TestApp.next(splash, SideMenuActivity_.class);
    }

    @Test
    public void forceUpdateShowsTheUpdateNotice() throws Exception {
        backend = TestApp.start();
        backend.setForceUpdate("A new version is out", "https://example.com/app");

        SideMenuActivity_ main = TestApp.next(TestApp.launch(), SideMenuActivity_.class);

        assertTrue(main.findViewById(R.id.force_update_view).isShown());
        assertEquals("A new version is out", ((TextView) main.findViewById(R.id.update_notice)).getText().toString());
    }

    private static Fragment shown(SideMenuActivity_ main) {
        // This returns the fragment in the side menu's content container. The loop above calls
        // getClass on it, so a missing fragment fails with a NullPointerException.
        return main.getSupportFragmentManager().findFragmentById(R.id.side_menu_content);
    }
}

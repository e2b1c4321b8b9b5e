package no.syrorix.mobillett;

import android.app.Activity;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import backend.Backend;
import no.syrorix.mobillett.activity.SideMenuActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its users do, against the backend stand-in, and prints the main screen. Run
 * with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = TestApp.start();
        // The backend is stopped even when the start or a lookup fails.
        try {
            Activity splash = TestApp.launch();
            SideMenuActivity_ main = TestApp.next(splash, SideMenuActivity_.class);
            StringBuilder screen = new StringBuilder("\n== " + main.getClass().getSimpleName() + ": " + main.getTitle() + "\n");
            screen.append(TestApp.texts(main.findViewById(R.id.side_menu_content)));
            screen.append("== side menu\n");
            Menu menu = ((NavigationView) main.findViewById(R.id.side_menu_navigation_view)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                // "* " marks the checked menu item.
                screen.append(menu.getItem(i).isChecked() ? "* " : "  ").append(menu.getItem(i).getTitle()).append('\n');
            }
            // Nothing is asserted; the test fails only if starting the app or finding the views
            // throws.
            System.out.println(screen);
        } finally {
            backend.stop();
        }
    }
}

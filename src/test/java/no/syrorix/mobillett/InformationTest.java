/*
 * Robolectric tests that start the local backend through TestApp and check the information screen,
 * the other-apps list and the local guide list. openInformation drives the side menu to the
 * information item and returns only once the page list has rows, so the tests that use it click on
 * a loaded screen. texts reduces each shown RecyclerView row to its first line, so whole lists can
 * be compared in order. Tests that start a backend keep it in the backend field, and the @After
 * method stops it even when an assertion fails.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import no.syrorix.mobillett.activity.InformationWebViewActivity_;
import no.syrorix.mobillett.activity.LocalGuideActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * J19, J20 and J21: the information screen (pages, contact links, version, licences, a page read
 * in the web view), the other operators' apps and the local guide list.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * JUnit makes a new instance for every test, so this is null unless the running test started a
     * backend; localGuideListsItsEntries never sets it.
     */
    private Backend backend;

    /**
     * Runs after every test, passed or failed, so a started backend never outlives its test; the
     * null check covers tests that start none.
     */
    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void informationListsThePagesAndContactLinksAndOpensAPage() throws Exception {
        backend = TestApp.start();
        SideMenuActivity_ main = openInformation();
        RecyclerView pages = main.findViewById(R.id.lvInformation);

        // Rows are compared in order by their first text line, so a reordered, missing or renamed
        // page fails here.
        assertEquals(List.of("Single tickets", "Period tickets", "Express boat", "Ticket control",
                "Children, bicycles and dogs"), texts(pages));
        assertEquals(List.of("Customer service", "E-mail", "Web site", "Follow us"),
                texts(main.findViewById(R.id.contact_link_list)));
        // Only checks that some version text is shown, not what it says.
        assertTrue(((TextView) main.findViewById(R.id.tvVersion)).getText().length() > 0);
        // The licences button must open a dialog; it is dismissed before the page list is used
        // again.
        main.findViewById(R.id.licenses_button).performClick();
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        licences.dismiss();

        // Child 1 is the second page, "Period tickets"; TestApp.next gives the activity that click
        // started, and its title and loaded HTML must belong to that page.
        pages.getChildAt(1).performClick();
        InformationWebViewActivity_ page = TestApp.next(main, InformationWebViewActivity_.class);
        assertEquals("Period tickets", page.getSupportActionBar().getTitle().toString());
        // The page is loaded as data with a base URL rather than by address, so the HTML is read
        // from the shadow's last such call.
        String html = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Period tickets are sold for 24 hours"));
    }

    @Test
    public void contactLinksStartPhoneMailAndViewIntents() throws Exception {
        backend = TestApp.start();
        SideMenuActivity_ main = openInformation();
        RecyclerView links = main.findViewById(R.id.contact_link_list);

        // Rows follow the order asserted in the first test: 0 customer service, 1 e-mail, 2 web
        // site, 3 follow us; each started intent is taken off the shadow's list right after its
        // click.
        links.getChildAt(0).performClick();
        Intent phone = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, phone.getAction());
        assertEquals("tel:80000000", phone.getDataString());

        links.getChildAt(1).performClick();
        // E-mail goes through a chooser; the SENDTO intent sits inside EXTRA_INTENT, with a bare
        // mailto: URI and the address in EXTRA_EMAIL.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"post@tindholm-transit.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        links.getChildAt(2).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.tindholm-transit.example/", web.getDataString());

        links.getChildAt(3).performClick();
        Intent social = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, social.getAction());
        assertEquals("https://social.example/tindholmtransit", social.getDataString());
    }

    @Test
    public void otherPlacesAppsLaunchWhenInstalledElseLeadToTheStoreLink() throws Exception {
        backend = TestApp.start();
        // A launcher activity is registered for the first operator's package before the app
        // launches, so that app counts as installed and the other two do not.
        ComponentName installed = new ComponentName("com.example.kvitfjordferries", "com.example.kvitfjordferries.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(installed);
        packageManager.addIntentFilterForActivity(installed, launcher);
        SideMenuActivity_ main = TestApp.next(TestApp.launch(), SideMenuActivity_.class);
        Menu menu = ((NavigationView) main.findViewById(R.id.side_menu_navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // The item is found by its shown title and triggered as a tap would trigger it.
            if (menu.getItem(i).getTitle().toString().equals("Travel other places")) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        TestApp.waitFor(() -> true);
        RecyclerView apps = main.findViewById(R.id.other_apps_list);

        // The installed app's row must start its launcher component; the second row's app is not
        // installed, so it opens a VIEW on its store page address instead.
        assertEquals(List.of("Kvitfjord Ferries", "Haugdal Bus", "Bratteli Mountain Railway"), texts(apps));
        apps.getChildAt(0).performClick();
        assertEquals(installed, shadowOf(main).getNextStartedActivity().getComponent());
        apps.getChildAt(1).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.haugdalbus", store.getDataString());
    }

    @Test
    public void localGuideListsItsEntries() {
        // No backend is started here; the test only counts the guide adapter's items, expecting
        // five.
        LocalGuideActivity_ guide = Robolectric.buildActivity(LocalGuideActivity_.class).setup().get();

        assertEquals(5, ((RecyclerView) guide.findViewById(R.id.local_guide_list)).getAdapter().getItemCount());
    }

    /**
     * Launches the app, opens the information item of the side menu and returns the main activity
     * once pages are listed and the progress overlay is hidden; the caller must have started the
     * backend first.
     */
    private static SideMenuActivity_ openInformation() {
        SideMenuActivity_ main = TestApp.next(TestApp.launch(), SideMenuActivity_.class);
        ((NavigationView) main.findViewById(R.id.side_menu_navigation_view)).getMenu()
                .performIdentifierAction(R.id.side_menu_item_information, 0);
        TestApp.waitFor(() -> true);
        RecyclerView pages = main.findViewById(R.id.lvInformation);
        // Waits for laid-out child rows, since the tests click child views directly rather than
        // adapter items.
        TestApp.waitFor(() -> pages.getChildCount() > 0);
        // With rows shown, a still-visible overlay would mean the screen is covered, so the test
        // fails here.
        assertFalse(main.findViewById(R.id.progress_overlay).isShown());
        return main;
    }

    /**
     * The first text of each row.
     */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // getChildCount counts only rows currently laid out, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Keeps the text before the first newline of TestApp.texts, e.g. "Single tickets\n…"
            // yields "Single tickets".
            texts.add(TestApp.texts(list.getChildAt(i)).split("\n")[0]);
        }
        return texts;
    }
}

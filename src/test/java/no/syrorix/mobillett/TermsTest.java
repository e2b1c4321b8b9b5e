/*
 * A signed-in user who has not accepted the terms is sent by the splash screen to the terms
 * screen, which loads the terms page. Accepting finishes that screen with RESULT_OK and records
 * the acceptance in the backend. The splash screen is then given that result by hand and opens the
 * main screen.
 */
package no.syrorix.mobillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Map;

import backend.Backend;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.TermsActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J4: a signed-in user who has not accepted the current terms is shown them at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    private Backend backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void acceptedTermsAreRecordedAndTheMainScreenOpens() throws Exception {
        backend = TestApp.start();
        // false leaves the terms unaccepted, which is what routes the start to the terms screen.
        TestApp.signIn(backend, "47", "41234567", false);
        Activity splash = TestApp.launch();
        TermsActivity_ terms = TestApp.next(splash, TermsActivity_.class);
        WebView webView = terms.findViewById(R.id.web_view);
        TestApp.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/api/terms"));

        terms.findViewById(R.id.accept).performClick();
        TestApp.waitFor(terms::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        // The backend keys accepted terms by the country code and the number joined with two
        // underscores.
        assertTrue(backend.getAcceptedTerms().containsKey("47__41234567"));
        // Robolectric does not pass results between these activities, so the splash screen is
        // given the accept result here.
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        TestApp.next(splash, SideMenuActivity_.class);
    }
}

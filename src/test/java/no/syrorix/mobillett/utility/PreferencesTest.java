package no.syrorix.mobillett.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void oldCountryCodeIsMovedIntoTheNumberOnce() {
        shared.edit().putString("cc_number", "47").putString("number", "12345678").putString("password", "pw").commit();

        Preferences prefs = new Preferences(app);
        new Preferences(app);

        assertEquals("47__12345678", prefs.getNumber());
        assertNull(shared.getString("cc_number", null));
        assertTrue(prefs.credentialsExist());
    }

    @Test
    public void oldCountryCodeWaitsForANumber() {
        shared.edit().putString("cc_number", "47").commit();

        Preferences prefs = new Preferences(app);

        assertEquals("47", shared.getString("cc_number", null));
        assertFalse(prefs.credentialsExist());
    }
}

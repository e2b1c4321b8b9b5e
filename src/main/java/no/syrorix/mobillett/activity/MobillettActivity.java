/*
 * Base for the app's activities, which sets up shared application and preference handles and
 * routes each resume. When the application has no root, it sends the user to the splash screen.
 * Otherwise it moves a legacy purchase code into the security preferences and checks cloud tokens
 * on a background thread. On pause it flushes the installed HTTP response cache. Subclasses must
 * set securityPrefs before onResume, because the migration reads it.
 */
package no.syrorix.mobillett.activity;

import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API;
import no.syrorix.mobillett.model.Security;
import no.syrorix.mobillett.network.CloudHelper;
import no.syrorix.mobillett.prefs.SecurityPreferences_;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

public abstract class MobillettActivity
        extends AppCompatActivity {

    protected API api;

    protected MobillettApplication app;
    protected Preferences prefs;
    /**
     * Not set here; subclasses assign it, and migrateV4toV5PurchaseCode dereferences it.
     */
    protected SecurityPreferences_ securityPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MobillettApplication) getApplicationContext();
        prefs = new Preferences(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no root in the application, the splash screen is started with a fade in place of
        // the migration and token check.
        if (app.getRoot() == null) {
            SplashScreenActivity_.intent(this).start();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            migrateV4toV5PurchaseCode();

            // Asynchronous token check
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Runs on a fresh thread at each resume, so the check does not hold up the
                    // main thread.
                    CloudHelper.INSTANCE.checkForCloudTokenChanges(MobillettActivity.this);
                }
            }.start();
        }
    }

    private void migrateV4toV5PurchaseCode() {
        Security.Type securityType = Security.Type.fromString(securityPrefs.securityType().get());
        // Only an UNKNOWN stored type is migrated: a non-empty legacy code becomes PURCHASE_CODE
        // with the code copied over, and otherwise the type becomes NONE.
        if (Security.Type.UNKNOWN.equals(securityType)) {
            if (!TextUtils.isEmpty(prefs.getPurchaseCode())) {
                securityPrefs.edit()
                        .securityType().put(Security.Type.PURCHASE_CODE.toString())
                        .purchaseCode().put(prefs.getPurchaseCode())
                        .apply();
            } else {
                securityPrefs.edit()
                        .securityType().put(Security.Type.NONE.toString())
                        .apply();
            }
        }
    }

    @Override
    protected void onPause() {
        // Flushed before the activity leaves the foreground so cached responses are written out;
        // with no cache installed nothing happens.
        flushCache();
        super.onPause();
    }

    private void flushCache() {
        HttpResponseCache installed = HttpResponseCache.getInstalled();
        if (installed != null) {
            installed.flush();
        }
    }
}

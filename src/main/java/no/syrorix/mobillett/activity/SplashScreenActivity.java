package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API;
import no.syrorix.mobillett.model.RootResource;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

/**
 * Launcher screen: loads the root resource and its menus and, when credentials are stored, the user
 * with its details; a user who has not accepted the current terms is asked to first. Then the main
 * screen opens. A failed load shows its error with a retry button.
 */
public class SplashScreenActivity extends AppCompatActivity {

    public static final int TERMS_REQUEST = 1;

    protected API api;

    protected MobillettApplication app;

    protected Preferences prefs;

    protected ProgressOverlayView progressOverlay;

    protected View errorView;

    protected TextView errorText;

    /**
     * Not a MobillettActivity: its resume would start this screen again while the root is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must be a MobillettApplication, or this cast throws.
        app = (MobillettApplication) getApplicationContext();
        prefs = app.getPrefs();
    }

    protected void afterViews() {
        load();
    }

    protected void load() {
        // A retry hides the error of the last attempt.
        errorView.setVisibility(View.GONE);
        new BackgroundLoader<User>(this, new SimpleBackgroundTask<User>() {
            @Override
            public void onLoadStart() {
                progressOverlay.show();
            }

            @Override
            public User onLoadExecute() throws Exception {
                // A fresh root, so that a restart from another screen reloads everything.
                app.setRoot(null);
                RootResource root = api.getRoot();
                root.getMenusLink().httpGet(api.getRestTemplate());
                User user = null;
                // Without stored credentials the user stays null, and the app runs signed out.
                if (prefs.credentialsExist()) {
                    user = root.getUserLink().httpGet(api.getRestTemplate());
                    user.downloadDetails(api.getRestTemplate(), true);
                }
                // Null also clears any user from an earlier run.
                app.setUser(user);
                return user;
            }

            @Override
            public void onLoadSuccess(User user) {
                // No user, or terms already accepted, goes straight to the main screen.
                if (user != null && !user.hasAcceptedCurrentTerms()) {
                    TermsActivity_.intent(SplashScreenActivity.this).user(user).startForResult(TERMS_REQUEST);
                } else {
                    openMainScreen();
                }
            }

            @Override
            public void onLoadError(Context context, Exception e) {
                // A failed load leaves no root behind, as at the start of the load.
                app.setRoot(null);
                errorText.setText(getString(R.string.splash_load_error, e.getMessage()));
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadEnd(Context context) {
                progressOverlay.hide();
            }
        }).start();
    }

    protected void onRetryClick() {
        load();
    }

    /**
     * Terms declined close the app; accepted, the main screen opens.
     */
    protected void onTermsResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            openMainScreen();
        } else {
            finish();
        }
    }

    /**
     * A restart from another screen (the root was reset) leaves one main screen: the old task is
     * cleared.
     */
    private void openMainScreen() {
        SideMenuActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
        finish();
    }
}

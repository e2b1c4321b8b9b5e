/*
 * Shows the service's terms in a WebView and reports through the activity result whether the user
 * accepted them. afterViews first sets RESULT_CANCELED, then fetches the terms URL from the API
 * root on a background loader and loads it. Accepting posts to the user's accept-terms link and
 * sets RESULT_OK on success, while declining or an error leaves RESULT_CANCELED.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.UserAgentFormatter;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.model.User_LinkyExtKt;

public class TermsActivity extends AppCompatActivity {

    protected ProgressOverlayView progressOverlay;

    protected WebView webView;

    protected ViewGroup buttons;

    /**
     * api and user are used without null checks, so both must be set before afterViews and
     * onAcceptClick run.
     */
    protected API api;

    protected User user;

    public void afterViews() {
        float elevation = getResources().getDimension(R.dimen.terms_button_row_elevation);
        ViewCompat.setElevation(buttons, elevation);
        // Set before anything loads, so leaving the screen without accepting reports a cancel to
        // the caller.
        setResult(Activity.RESULT_CANCELED);
        BackgroundLoader loader = new BackgroundLoader<String>(this, new SimpleBackgroundTask<String>() {
            @Override
            public void onLoadStart() {
                progressOverlay.show();
            }

            @Override
            public String onLoadExecute() throws Exception {
                return api.getRoot().getTermsLink().getUrl();
            }

            @Override
            public void onLoadSuccess(String url) {
                // JavaScript and the user agent are set before loadUrl, so the first page request
                // already uses them; the user agent is the REST user agent with /google appended.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setUserAgentString(UserAgentFormatter.getUserAgent(TermsActivity.this) + "/google");
                webView.loadUrl(url);
            }

            @Override
            public void onLoadEnd(Context context) {
                // The overlay is left untouched once the activity is finishing.
                if (!isFinishing()) {
                    progressOverlay.hide();
                }
            }
        });
        loader.start();
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        // The WebView is detached from its parent and destroyed before the activity is destroyed.
        super.onDestroy();
    }

    /**
     * Posts with no body and returns the same user object. Success sets RESULT_OK, an error sets
     * RESULT_CANCELED, and onLoadEnd then finishes the activity.
     */
    protected void onAcceptClick() {
        BackgroundLoader loader = new BackgroundLoader<User>(this, new SimpleBackgroundTask<User>() {
            @Override
            public void onLoadStart() {
                super.onLoadStart();
                progressOverlay.show();
            }

            @Override
            public User onLoadExecute() throws Exception {
                User_LinkyExtKt.getAccepttermsLink(user).httpPost(api.getRestTemplate(), null);
                return user;
            }

            @Override
            public void onLoadSuccess(User data) {
                super.onLoadSuccess(data);
                setResult(Activity.RESULT_OK);
            }

            @Override
            public void onLoadError(Context context, Exception e) {
                super.onLoadError(context, e);
                setResult(Activity.RESULT_CANCELED);
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                finish();
            }
        });
        loader.start();
    }

    /**
     * Declining makes no server call.
     */
    protected void onDeclineClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

}

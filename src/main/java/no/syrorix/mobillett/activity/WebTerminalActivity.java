/*
 * Shows the payment page at webTerminalUrl in the parent external-payment web view, which reads it
 * through getExternalPaymentUrl and reports back through the cancel and success callbacks. On
 * success the activity marks its result OK, refreshes the user's funds on a background loader and
 * closes with a fade once loading ends.
 */
package no.syrorix.mobillett.activity;

import android.content.Context;

import no.syrorix.android.architectureutils.externalpayment.ExternalPaymentWebViewActivity;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.API;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.Bean;

/**
 * An Activity that loads the given url inside a web view.
 */
public class WebTerminalActivity extends ExternalPaymentWebViewActivity {

    @Bean
    API api;

    protected String webTerminalUrl;

    /**
     * Puts the screen in its loading state from the start; WebTerminalActivity_ calls this after
     * the views are bound.
     */
    protected void init() {
        setIsLoading(true);
    }

    @Override
    protected String getExternalPaymentUrl() {
        return webTerminalUrl;
    }

    @Override
    public void onExternalPaymentCancelled() {
        super.onExternalPaymentCancelled();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onExternalPaymentSuccess(String url) {
        setIsLoading(true);
        // The result is set before the download starts, so the caller gets OK even though
        // finishing waits for the loader to end.
        setResult(RESULT_OK);
        new BackgroundLoader<>(this, new SimpleBackgroundTask<User>() {

            @Override
            public User onLoadExecute() throws Exception {
                return ((MobillettApplication) getApplication()).getUser().downloadFunds(api.getRestTemplate());
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }).start();
    }


}

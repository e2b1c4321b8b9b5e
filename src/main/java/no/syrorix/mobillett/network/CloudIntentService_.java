/*
 * Sets up the API instance when the service is created, then sends each incoming intent to the
 * base class's token, setup or funds method according to its action string. IntentBuilder_ builds
 * intents aimed at this service with one of those actions set.
 */
package no.syrorix.mobillett.network;

import android.content.Context;
import android.content.Intent;

import no.syrorix.mobillett.api.API_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class CloudIntentService_ extends no.syrorix.mobillett.network.CloudIntentService {
    public final static String ACTION_REGISTER_CLOUD_TOKEN = "registerCloudToken";
    public final static String ACTION_DOWNLOAD_SETUP = "downloadSetup";
    public final static String ACTION_DOWNLOAD_FUNDS = "downloadFunds";

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        api = API_.getInstance_(this, null);
    }

    @Override
    public void onCreate() {
        // Assigns api before the base class's own setup, so it is in place for every handled
        // intent.
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // A null intent is ignored, and so is any action other than the three constants.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_REGISTER_CLOUD_TOKEN.equals(action)) {
            super.registerCloudToken();
            return;
        }
        if (ACTION_DOWNLOAD_SETUP.equals(action)) {
            super.downloadSetup();
            return;
        }
        if (ACTION_DOWNLOAD_FUNDS.equals(action)) {
            super.downloadFunds();
            return;
        }
    }

    /**
     * Each method only sets the action; the caller still has to start the service with the built
     * intent.
     */
    public static class IntentBuilder_ extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, CloudIntentService_.class);
        }

        public IntentBuilder_ registerCloudToken() {
            action(ACTION_REGISTER_CLOUD_TOKEN);
            return this;
        }

        public IntentBuilder_ downloadSetup() {
            action(ACTION_DOWNLOAD_SETUP);
            return this;
        }
        public IntentBuilder_ downloadFunds() {
            action(ACTION_DOWNLOAD_FUNDS);
            return this;
        }
    }
}

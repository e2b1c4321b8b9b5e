/*
 * Handles cloud-messaging work for the app: it registers the push token with the server and
 * refreshes the user's setup and funds. The api field is not assigned here and must be set before
 * any of these methods run; CloudIntentService_ does this in onCreate. Setup and funds downloads
 * run on the calling thread. Each one always ends with a local broadcast, even after a failure, so
 * listeners reload either way. Token registration instead hands its network call to a
 * BackgroundLoader.
 */
package no.syrorix.mobillett.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.api.API;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.model.PushTokenRequest;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

public class CloudIntentService extends IntentService {

    protected API api;

    public CloudIntentService() {
        super(CloudIntentService.class.getSimpleName());
    }

    /**
     * Does nothing itself; choosing an action from the intent is left to overriding classes.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
    }

    /**
     * Posts the stored FCM token, labelled "google", to the root's push-token link. The
     * token-changed flag is cleared only on success, so a failed post leaves it set.
     */
    public void registerCloudToken() {
        Log.i("Cloud", "registerCloudToken()");
        final MobillettApplication context = (MobillettApplication) getApplicationContext();
        new BackgroundLoader<>(context, new SimpleBackgroundTask<Void>() {

            @Override
            public Void onLoadExecute() throws Exception {
                PushTokenRequest req = new PushTokenRequest(new Preferences(CloudIntentService.this).getFcmToken(), "google");
                api.getRoot().getPushTokenLink().httpPost(api.getRestTemplate(), req);
                return null;
            }

            @Override
            public void onLoadSuccess(Void t) {
                super.onLoadSuccess(t);
                new Preferences(CloudIntentService.this).setFcmTokenChanged(false);
            }
        }).start();
    }


    /**
     * Fetches the user, then its details, and only then stores it on the application, so a
     * partially loaded user is never stored.
     */
    protected void downloadSetup() {
        MobillettApplication context = (MobillettApplication) getApplicationContext();
        try {
            User user = (User) api.getRoot().getUserLink().httpGet(api.getRestTemplate());
            user.downloadDetails(api.getRestTemplate(), true);
            context.setUser(user);
        } catch (RestServiceException |
                NoSuchLinkException e) {
            // A REST or link failure clears the cached root rather than the user; the error is
            // only printed.
            context.setRoot(null);
            e.printStackTrace();
        }
        // notify listeners that the user data changed
        broadcastAction(context, CloudMessaging.Action.RELOAD_USERSTATUS);
    }


    /**
     * A missing login or a REST failure is only logged, and the broadcast below still follows.
     */
    protected void downloadFunds() {
        MobillettApplication context = (MobillettApplication) getApplicationContext();
        try {
            context.getUser().downloadFunds(api.getRestTemplate());
        } catch (LinkNotResolvedException |
                RestServiceException |
                NoSuchLinkException |
                NotLoggedInException e) {
            e.printStackTrace();
        }
        // notify listeners that the funds changed
        broadcastAction(context, CloudMessaging.Action.RELOAD_FUNDS);
    }

    /**
     * sendBroadcastSync runs any registered local receivers before it returns.
     */
    protected void broadcastAction(Context c, String action) {
        Intent broadcast = new Intent(action);
        LocalBroadcastManager.getInstance(c).sendBroadcastSync(broadcast);
    }

}

package no.syrorix.mobillett.api;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.Collections;

import no.syrorix.android.restserviceutils.RestServiceAPI;
import no.syrorix.android.restserviceutils.RestServiceCredentialProvider;
import no.syrorix.android.restserviceutils.RestServiceRequestInterceptor;
import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.RootResource;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.web.client.RestTemplate;

/**
 * The app's REST API. Its root resource is read from the address in R.string.api_root_url and kept
 * in MobillettApplication until a caller resets it; every request is signed with the credentials
 * in Preferences, when there are any.
 */
public class API extends RestServiceAPI<RestTemplate> implements RestServiceCredentialProvider {

    /**
     * Static, so every API instance shares one Picasso. It is built with the first caller's
     * application context and holds under the class lock.
     */
    private static Picasso authedPicasso;

    protected Context context;

    private boolean initialized;

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public RestTemplate getService() {
        return getRestTemplate();
    }

    /**
     * Set up once per instance, on the first call: error handler, request factory and the signing
     * interceptor.
     */
    @Override
    public RestTemplate getRestTemplate() {
        RestTemplate restTemplate = super.getRestTemplate();
        if (!initialized) {
            initialized = true;
            setDefaultErrorHandler();
            setDefaultRequestFactory();
            // Replaces any interceptors already set with the single one that signs requests from
            // this provider.
            restTemplate.setInterceptors(Collections.singletonList(new RestServiceRequestInterceptor(this)));
        }
        return restTemplate;
    }

    /**
     * The root resource, loaded on the first call after a reset.
     */
    public RootResource getRoot() throws RestServiceException {
        MobillettApplication app = (MobillettApplication) context.getApplicationContext();
        // The root lives in the application, so every API instance shares one copy and loads it at
        // most once until a reset.
        if (app.getRoot() == null) {
            try {
                checkNetwork();
                app.setRoot(getRestTemplate().getForObject(context.getString(R.string.api_root_url), RootResource.class));
            } catch (Exception e) {
                // Any failure, the network check included, comes out as a RestServiceException.
                // The root stays null, so the next call tries again.
                throw RestServiceException.getInstance(e);
            }
        }
        return app.getRoot();
    }

    @Override
    public HttpAuthentication getAuthentication() {
        // Null when no credentials are stored yet, for example before the PIN has been verified.
        if (!getPrefs().credentialsExist()) {
            return null;
        }
        return new HttpBasicAuthentication(getUsername(), getPassword());
    }

    @Override
    public String getUsername() {
        return getPrefs().getNumber();
    }

    @Override
    public String getPassword() {
        return getPrefs().getPassword();
    }

    /**
     * The application's Preferences, read on every request: a new instance would run its
     * migration each time.
     */
    private Preferences getPrefs() {
        return ((MobillettApplication) context.getApplicationContext()).getPrefs();
    }

    /**
     * A Picasso that sends the stored credentials, for images behind the user's links.
     */
    public Picasso getAuthedPicasso() {
        synchronized (API.class) {
            if (authedPicasso == null) {
                // The header is built for each request from the stored credentials, so credentials
                // stored later are used without rebuilding the client.
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                                .header("Authorization", Credentials.basic(getUsername(), getPassword()))
                                .build()))
                        .build();
                authedPicasso = new Picasso.Builder(context.getApplicationContext())
                        .downloader(new OkHttp3Downloader(client))
                        .build();
            }
            return authedPicasso;
        }
    }
}

package no.syrorix.android.restserviceutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Base of an API reached through a REST service client S. Subclasses give the context and the
 * service, and may give the RestTemplate of the service instead of the default one.
 */
public abstract class RestServiceAPI<S> {

    private RestTemplate restTemplate;

    public abstract Context getContext();

    public abstract S getService();

    /**
     * By default a RestTemplate of its own, reading and writing JSON with GsonSingleton's Gson,
     * and bytes and text as they are.
     */
    public RestTemplate getRestTemplate() {
        // Created on first use. Later calls return the same template, with any handler or factory
        // set on it since.
        if (restTemplate == null) {
            // These converters replace the RestTemplate defaults. Only byte arrays, text and JSON
            // through GsonSingleton's Gson can be read or written. The first converter able to
            // handle a type wins, so byte[] and String bodies never go through Gson.
            final List<HttpMessageConverter<?>> converters = new ArrayList<>();
            converters.add(new ByteArrayHttpMessageConverter());
            converters.add(new StringHttpMessageConverter());
            converters.add(new GsonHttpMessageConverter(GsonSingleton.getInstance()));
            restTemplate = new RestTemplate();
            restTemplate.setMessageConverters(converters);
        }
        return restTemplate;
    }

    /**
     * Connect timeout in milliseconds.
     */
    public int getConnectTimeout() {
        // 15000 ms is 15 s; override to change it.
        return 15000;
    }

    /**
     * Read timeout in milliseconds.
     */
    public int getReadTimeout() {
        // 30000 ms is 30 s; override to change it.
        return 30000;
    }

    /**
     * The authentication sent with every request, or null to send none.
     */
    public HttpAuthentication getAuthentication() {
        return null;
    }

    /**
     * Throws when the device has no network connection.
     */
    public void checkNetwork() throws RestServiceException {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network at all. A network that is present
        // but not connected fails the same way.
        if (networkInfo == null || !networkInfo.isConnected()) {
            // No cause: the failure is found here, not thrown by a call.
            throw new RestServiceException("No network connection", null);
        }
    }

    /**
     * HTTP errors are thrown as HttpClientErrorException or HttpServerErrorException.
     */
    public void setDefaultErrorHandler() {
        // Acts on whatever getRestTemplate returns, so a subclass that overrides it gets the
        // handler on its own template.
        getRestTemplate().setErrorHandler(new DefaultResponseErrorHandler());
    }

    /**
     * Requests use the timeouts of this API.
     */
    public void setDefaultRequestFactory() {
        // Like setDefaultErrorHandler, this applies to the template getRestTemplate returns, which
        // may be a subclass's own.
        getRestTemplate().setRequestFactory(new CustomRequestFactory(this));
    }
}

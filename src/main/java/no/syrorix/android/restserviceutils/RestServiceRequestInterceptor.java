/*
 * Spring client interceptor that sets headers on each outgoing request and then passes it down the
 * execution chain. It reads the context and authentication from the shared RestServiceAPI on every
 * call, so later requests see any changes there.
 */
package no.syrorix.android.restserviceutils;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Interceptor responsible for adding UserAgent, AcceptLanguage, and authorization.
 */
public class RestServiceRequestInterceptor implements ClientHttpRequestInterceptor {

    private final RestServiceAPI api;

    public RestServiceRequestInterceptor(final RestServiceAPI api) {
        this.api = api;
    }

    @Override
    public ClientHttpResponse intercept(final HttpRequest request, final byte[] body,
            final ClientHttpRequestExecution execution) throws IOException {

        final HttpHeaders headers = request.getHeaders();
        // A User-Agent that the request already has is kept, and only a missing or empty one is
        // replaced by the value built from the context.
        if (TextUtils.isEmpty(headers.getUserAgent())) {
            headers.setUserAgent(UserAgentFormatter.getUserAgent(api.getContext()));
        }

        // The caller's value is always overwritten with the device's current default language, for
        // example "en".
        headers.setAcceptLanguage(Locale.getDefault().getLanguage());

        final HttpAuthentication authentication = api.getAuthentication();
        // With no authentication, any existing Authorization header is left untouched.
        if (authentication != null) {
            headers.setAuthorization(authentication);
        }
        return execution.execute(request, body);
    }

}

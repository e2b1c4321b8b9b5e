/*
 * Spring HTTP request factory that copies its connect and read timeouts from the given API once,
 * at construction.
 */
package no.syrorix.android.restserviceutils;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class CustomRequestFactory extends SimpleClientHttpRequestFactory {

    public CustomRequestFactory(final RestServiceAPI api) {
        super();
        setConnectTimeout(api.getConnectTimeout());
        setReadTimeout(api.getReadTimeout());
    }


}

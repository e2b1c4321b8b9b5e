/*
 * Sends realtime requests through a RestTemplate that reads and writes JSON with the shared Gson
 * instance. Each call builds its headers fresh from the stored headers, cookies and
 * authentication, so a setter affects only later requests. Request paths are appended to rootUrl
 * as plain strings.
 */
package no.syrorix.mobillett.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.mobillett.api.java.util.List_Quay;
import no.syrorix.mobillett.model.Quay;
import no.syrorix.mobillett.model.StopsNearbyRequest;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * REST client of the realtime service: stop search by text (GET stops?query=) and stops near a
 * position (POST stops/nearby), both under the root URL.
 */
public final class RealtimeService_ implements RealtimeService {

    /**
     * These extra headers are added to every request. setBearerAuth also writes its Authorization
     * value here.
     */
    private final HashMap<String, String> availableHeaders_ = new HashMap<String, String>();

    private final HashMap<String, String> availableCookies_ = new HashMap<String, String>();

    /**
     * The path is concatenated with no separator, so the root must end in '/'. For example,
     * '<root>/' plus 'stops/nearby' gives '<root>/stops/nearby'.
     */
    private String rootUrl;

    private RestTemplate restTemplate;

    private HttpAuthentication authentication;

    public RealtimeService_(Context context) {
        rootUrl = "";
        restTemplate = new RestTemplate();
        // The list is cleared first, so Gson is the only converter for request and response
        // bodies.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter(GsonSingleton.getInstance()));
    }

    @Override
    public List<Quay> stopSearch(String query) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        // The query is a URI template variable, so RestTemplate expands and encodes it rather than
        // splicing it in raw.
        urlVariables.put("query", query);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(createHeaders_());
        return restTemplate.exchange(rootUrl.concat("stops?query={query}"), HttpMethod.GET, requestEntity, List_Quay.class, urlVariables).getBody();
    }

    @Override
    public List<Quay> stopsNearby(StopsNearbyRequest request) {
        HttpEntity<StopsNearbyRequest> requestEntity = new HttpEntity<StopsNearbyRequest>(request, createHeaders_());
        // Gson writes the request object as the POST body. The reply body is returned as is, and
        // it is null when the reply has none.
        return restTemplate.exchange(rootUrl.concat("stops/nearby"), HttpMethod.POST, requestEntity, List_Quay.class).getBody();
    }

    private HttpHeaders createHeaders_() {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Accept is set before the stored headers, so a stored Accept header replaces it.
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        for (String key : availableHeaders_.keySet()) {
            httpHeaders.set(key, availableHeaders_.get(key));
        }
        // This is set after the stored headers, so it replaces a bearer token from setBearerAuth
        // when both exist.
        if (authentication != null) {
            httpHeaders.setAuthorization(authentication);
        }
        if (!availableCookies_.isEmpty()) {
            // Cookies are joined as name=value with a trailing semicolon, in HashMap order. For
            // example, a=1 and b=2 give 'a=1;b=2;' or 'b=2;a=1;'.
            StringBuilder cookies = new StringBuilder();
            for (String name : availableCookies_.keySet()) {
                cookies.append(name).append("=").append(availableCookies_.get(name)).append(";");
            }
            httpHeaders.set("Cookie", cookies.toString());
        }
        return httpHeaders;
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    @Override
    public String getCookie(String cookieName) {
        return availableCookies_.get(cookieName);
    }

    @Override
    public void setCookie(String name, String value) {
        availableCookies_.put(name, value);
    }

    @Override
    public String getHeader(String name) {
        return availableHeaders_.get(name);
    }

    @Override
    public void setHeader(String name, String value) {
        availableHeaders_.put(name, value);
    }

    @Override
    public void setAuthentication(HttpAuthentication auth) {
        this.authentication = auth;
    }

    @Override
    public void setHttpBasicAuth(String user, String password) {
        this.authentication = new HttpBasicAuthentication(user, password);
    }

    @Override
    public void setBearerAuth(String token) {
        // The token is stored as a plain header, so an authentication set through
        // setAuthentication or setHttpBasicAuth overrides it.
        availableHeaders_.put("Authorization", "Bearer " + token);
    }

}

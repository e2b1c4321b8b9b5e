package no.syrorix.android.restserviceutils.resource;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URI;
import java.util.Map;

import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.RestServiceException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * A link of a resource: its address as read from the JSON, and the answer of the last http call
 * made through it.
 * <p>
 * The type, the query parameters and the last answer are not part of the JSON nor of the
 * serialized form: a link passed on as a Serializable extra arrives unresolved.
 */
public class Link<T> implements Serializable {

    /**
     * Only href is read from and written to JSON; every other field is transient.
     */
    @SerializedName("href")
    private String href;

    /**
     * The type the answers are read into; without one the answers are ignored and the calls return
     * null.
     */
    private transient Class<? extends T> type;

    private transient Map<String, String> queryParams;

    private transient T resource;

    private transient boolean resolved;

    void setType(final Class<? extends T> type) {
        this.type = type;
    }

    /**
     * The address of the link, with the query parameters added; a null value is sent as the text
     * "null".
     */
    public String getUrl() {
        // With no parameters href is returned unchanged, so no lone "?" is added.
        if (queryParams == null || queryParams.isEmpty()) {
            return href;
        }
        // Uri.Builder encodes each key and value and appends them after any query already in href,
        // in the map's iteration order.
        final Uri.Builder builder = Uri.parse(href).buildUpon();
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Replaces the query parameters added to the address of the following calls.
     */
    public void setQueryParams(final Map<String, String> queryParams) {
        // The map is kept, not copied; null clears the parameters.
        this.queryParams = queryParams;
    }

    public T httpGet(final RestTemplate restTemplate) throws RestServiceException {
        return exchange(restTemplate, HttpMethod.GET, null);
    }

    public T httpPost(final RestTemplate restTemplate, final Object body)
            throws RestServiceException {
        return exchange(restTemplate, HttpMethod.POST, body);
    }

    public T httpPut(final RestTemplate restTemplate, final Object body)
            throws RestServiceException {
        return exchange(restTemplate, HttpMethod.PUT, body);
    }

    /**
     * Deletes the linked resource; the answer is ignored and the last answer kept.
     */
    public void httpDelete(final RestTemplate restTemplate) throws RestServiceException {
        try {
            // Void.class: the body of the answer is not read. resource and resolved are left as
            // they were.
            restTemplate.exchange(URI.create(getUrl()), HttpMethod.DELETE, null, Void.class);
        } catch (Exception e) {
            throw RestServiceException.getInstance(e);
        }
    }

    /**
     * The answer of the last GET, POST or PUT made through this link.
     */
    public T getResource() throws LinkNotResolvedException {
        // A resolved link may still hold null, when the answer had no body or the link had no
        // type.
        if (!resolved) {
            throw new LinkNotResolvedException("Link " + href + " is not resolved");
        }
        return resource;
    }

    public boolean isResolved() {
        return resolved;
    }

    @SuppressWarnings("unchecked")
    private T exchange(final RestTemplate restTemplate, final HttpMethod method, final Object body)
            throws RestServiceException {
        // Without a type the answer is read as Void, so the call returns null and the link still
        // counts as resolved.
        final Class<?> responseType = type != null ? type : Void.class;
        try {
            // Unchecked cast: the body has the type given through setType.
            final T result = (T) restTemplate.exchange(URI.create(getUrl()), method,
                    new HttpEntity<Object>(body), responseType).getBody();
            // Set only after a successful call. A failing call leaves the last answer and the
            // resolved state as they were.
            resource = result;
            resolved = true;
            return result;
        } catch (Exception e) {
            // Spring's HTTP and I/O errors, and a malformed address from URI.create, all come out
            // as RestServiceException.
            throw RestServiceException.getInstance(e);
        }
    }
}

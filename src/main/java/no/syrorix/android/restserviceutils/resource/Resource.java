package no.syrorix.android.restserviceutils.resource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;

/**
 * A resource read from the REST service. Its links come with it in the JSON, by relation:
 * <pre>"links": {"self": {"href": "https://…"}, …}</pre>
 * Each relation is kept as one Link object, so the result of an http call on a link stays with the
 * resource and later calls to getLink for the same relation see it. Links are left out when a
 * resource is written as JSON (see the app's LinkSerializer).
 */
public class Resource implements Serializable, Comparable<Resource> {

    /**
     * Raw Link: Gson builds each link without a type, and getLink with a type sets it later.
     */
    @SerializedName("links")
    private Map<String, Link> links;

    public Resource() {
    }

    /**
     * Returns the link with the given relation, whose http calls read their answer into the given
     * type.
     */
    @SuppressWarnings("unchecked")
    public <T> Link<T> getLink(final Class<? extends T> type, final String rel)
            throws NoSuchLinkException {
        // setType changes the shared Link object. The type given last applies to every holder of
        // this link, including earlier callers.
        final Link<T> link = getLink(rel);
        link.setType(type);
        return link;
    }

    /**
     * Returns the link with the given relation as it is; a link never given a type ignores the
     * answers of its http calls.
     */
    public Link getLink(final String rel) throws NoSuchLinkException {
        // A resource read without a "links" field has a null map and behaves as having no links.
        final Link link = links == null ? null : links.get(rel);
        if (link == null) {
            throw new NoSuchLinkException("No link with relation " + rel);
        }
        return link;
    }

    /**
     * Position of the resource in sorted lists; resources without an order all sort as 0.
     */
    public int getSortOrder() {
        return 0;
    }

    @Override
    public int compareTo(final Resource another) {
        // Equal sort orders compare as 0, so such resources keep their relative order only under a
        // stable sort.
        return Integer.compare(getSortOrder(), another.getSortOrder());
    }
}

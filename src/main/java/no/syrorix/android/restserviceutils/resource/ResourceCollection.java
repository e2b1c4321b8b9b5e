package no.syrorix.android.restserviceutils.resource;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A resource holding a list of resources, read from the JSON field "items". Subclass it for each
 * element type, so that the element type is known when the JSON is read.
 */
public class ResourceCollection<T> extends Resource {

    @SerializedName("items")
    private List<T> items;

    /**
     * Null when the JSON has no "items" field.
     */
    public List<T> getItems() {
        return items;
    }
}

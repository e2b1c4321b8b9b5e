/*
 * Info page resource with an id, a name, HTML content and a sort order.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.resource.Resource;

public class Infopage extends Resource {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("html")
    private String html;

    @SerializedName("sortOrder")
    private int sortOrder;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getHtml() {
        return html;
    }

    /**
     * Returns the name alone, so anything that labels items by toString shows the page name, or
     * null when the name is missing.
     */
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }
}

/*
 * Resource with a message and a link, both read as plain strings from the JSON fields text and
 * link; getLink returns that string, not a resource Link.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.resource.Resource;

public class ForceUpdate extends Resource {

    @SerializedName("text")
    private String forceUpdateText;

    @SerializedName("link")
    private String forceUpdateLink;

    public String getText() {
        return forceUpdateText;
    }

    public String getLink() {
        return forceUpdateLink;
    }
}

package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import no.syrorix.android.restserviceutils.resource.Resource;

/**
 * A group of information pages, as listed by the root's infopages link.
 */
public class InfopageSection extends Resource {

    /**
     * Null when the reply has no pages field; Gson then leaves it unset.
     */
    @SerializedName("pages")
    private List<Infopage> pages;

    public List<Infopage> getPages() {
        return pages;
    }
}

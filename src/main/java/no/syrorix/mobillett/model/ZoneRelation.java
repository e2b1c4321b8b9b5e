/*
 * Holds one adjacency entry of the zone graph: a source zone id, the ids reachable from it, and an
 * edge distance that starts at 1. mock fills all three directly without JSON.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.resource.Resource;

public class ZoneRelation extends Resource {
    @SerializedName("from")
    private String from;

    @SerializedName("to")
    private List<String> to;

    private int distance = 1;

    public String getFromId() {
        return from;
    }

    /**
     * Returns a fresh empty list when there were no targets, so callers can iterate without a null
     * check.
     */
    public List<String> getToList() {
        if (to == null) {
            return new ArrayList<String>();
        }
        return to;
    }

    public int getDistance() {
        return distance;
    }

    public static ZoneRelation mock(String fromId, List<String> toIds, int distance) {
        ZoneRelation r = new ZoneRelation();
        r.from = fromId;
        r.to = toIds;
        r.distance = distance;
        return r;
    }
}

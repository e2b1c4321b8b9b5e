/*
 * Holds one entry of a precomputed zone-distance table: two zone ids and the number of zones
 * between them, read through plain getters.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ZoneDistance implements Serializable {
    @SerializedName("from")
    private String fromZoneId;
    @SerializedName("to")
    private String toZoneId;
    @SerializedName("distance")
    private int distance;

    public String getFromZoneId() {
        return fromZoneId;
    }
    public String getToZoneId() {
        return toZoneId;
    }
    public int getDistance() {
        return distance;
    }
}

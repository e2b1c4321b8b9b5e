/*
 * Either a fare zone or a stop, with the type field telling which. Ids, names, equality, search
 * matching, reachability and list display all switch on that type. Zones show their zone name
 * without a subtitle. Stops show their stop name, with the zone name as the subtitle.
 */
package no.syrorix.mobillett.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.mobillett.R;

public class Zone implements Serializable, Listable {
    public static final String PROPERTY_KEY_NAME = "name";
    public static final String PROPERTY_KEY_ZONE_ID = "zoneId";

    /**
     * The SerializedName values make Gson read the strings "ZONE" and "STOP".
     */
    public enum Type {
        @SerializedName("ZONE") ZONE,
        @SerializedName("STOP") STOP
    }

    @SerializedName("zoneType")
    private Type type;

    @SerializedName("stopId")
    private String stopId;

    @SerializedName("stopName")
    private String stopName;

    @SerializedName("zoneId")
    private String zoneId;

    @SerializedName("zoneName")
    private String zoneName;

    public Zone(Type type, String zoneId, String zoneName, String stopId, String stopName) {
        this.type = type;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.stopId = stopId;
        this.stopName = stopName;
    }


    public Type getType() {
        return type;
    }

    public String getStopId() {
        return stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    @Override
    public String toString() {
        // Produces text such as "STOP --> 42/A (Central)", where both ids are printed whatever the
        // type.
        return getType()+" --> "+getStopId()+"/"+getZoneId()+" ("+getName()+")";
    }

    /**
     * Compares by zone id when this object is a ZONE and by stop id when it is a STOP, using this
     * object's type only. A null id on this side never counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Zone) {
            switch (getType()) {
                case ZONE:
                    return getZoneId() != null && getZoneId().equals(((Zone) o).getZoneId());
                case STOP:
                    return getStopId() != null && getStopId().equals(((Zone) o).getStopId());
            }
        }
        return false;
    }

    /**
     * A case-insensitive substring test on the name that fits the type. A null search string
     * returns false.
     */
    public boolean nameContains(String searchString) {
        if (searchString == null) return false;
        switch (getType()) {
            case ZONE:
                return getZoneName().toLowerCase().contains(searchString.toLowerCase());
            case STOP:
                return getStopName().toLowerCase().contains(searchString.toLowerCase());
        }
        return false;
    }

    /**
     * Checks whether the given id list contains this object's zone id or stop id, depending on the
     * type.
     */
    public boolean isReachable(List<String> zoneIds) {
        switch (getType()) {
            case ZONE:
                return zoneIds.contains(getZoneId());
            case STOP:
                return zoneIds.contains(getStopId());
        }
        return false;
    }

    /**
     * Gives the zone id for a ZONE and the stop id for a STOP. This is the value
     * TicketOrderRequest sends as fromId and toId.
     */
    public String getId() {
        switch (getType()) {
            case ZONE:
                return getZoneId();
            case STOP:
                return getStopId();
        }
        return null;
    }

    public String getName() {
        switch (getType()) {
            case ZONE:
                return getZoneName();
            case STOP:
                return getStopName();
        }
        return null;
    }

    @Override
    public int getIconResourceId(Context context) {
        switch (getType()) {
            case ZONE:
                return R.drawable.ic_map_marker_radius;
            case STOP:
                return R.drawable.ic_map_marker_stop;
        }
        return 0;
    }

    @Override
    public String getTitle(Context context) {
        switch (getType()) {
            case ZONE:
                return getZoneName();
            case STOP:
                return getStopName();
        }
        return "?";
    }

    @Override
    public String getSubTitle(Context context) {
        switch (getType()) {
            case ZONE:
                return null;
            case STOP:
                return getZoneName();
        }
        return "?";
    }
}

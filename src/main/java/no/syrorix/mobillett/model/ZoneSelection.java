/*
 * Holds a chosen from zone, a chosen to zone and the zone model type. The type decides which
 * fields of each Zone serve as its id and name. The class is Serializable and declares an intent
 * extra key, so it can be passed between screens. Two selections are equal when their types match
 * and each zone is either null on both sides or equal.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ZoneSelection implements Serializable {
    public final static String EXTRA_ZONE_SELECTION = "no.syrorix.mobillett.model.ZoneSelection.extra.ZONE_SELECTION";
    @SerializedName("fromZone")
    private Zone fromZone;
    @SerializedName("toZone")
    private Zone toZone;
    /**
     * Defaults to NONE, for which getId and getName return null.
     */
    @SerializedName("zoneModelType")
    private ZoneModel.Type zoneModelType = ZoneModel.Type.NONE;

    public ZoneSelection() {
    }

    public ZoneSelection(ZoneModel.Type zoneModelType) {
        this.zoneModelType = zoneModelType;
    }

    public void setFromZone(final Zone fromZone) {
        this.fromZone = fromZone;
    }

    public void setToZone(final Zone toZone) {
        this.toZone = toZone;
    }

    public ZoneModel.Type getZoneModelType() {
        return zoneModelType;
    }

    /**
     * Swaps the endpoints in place. If only one side is set, it moves to the other side.
     */
    public void switchDirection() {
        Zone oldToZone = toZone;
        toZone = fromZone;
        fromZone = oldToZone;
    }

    /**
     * True only when both ends are set, regardless of type.
     */
    public boolean isZoneSelected() {
        return (fromZone != null && toZone != null);
    }

    /**
     * SINGLE and CITY_MODEL always count as single, and stop-to-stop never does. Standard zones
     * count only when the from and to ids are equal: from 5 to 5 is single, but 5 to 6 is not.
     */
    public boolean isSingleZone() {
        switch (zoneModelType) {

            case SINGLE:
            case CITY_MODEL:
                return true;
            case STANDARD_ZONES:
                // a standard zone selection is single when from and to are the same zone
                if (!zoneModelType.equals(ZoneModel.Type.STANDARD_ZONES) || getFromZone() == null || getId(true) == null || !getId(true).equals(getId(false))) {
                    return false;
                }
                return true;
            case STOP_TO_STOP:
                return false;
            default:
                return false;
        }
    }

    /**
     * Uses only the from zone's name and falls back to "?" when no from zone is chosen.
     */
    public String getStorZoneName() {
        if (getFromZone() != null) {
            return getFromZone().getZoneName();
        }
        return "?";
    }

    /**
     * STANDARD_ZONES and SINGLE read the zone id, while STOP_TO_STOP and CITY_MODEL read the
     * Zone's own id. A missing zone or the NONE type yields null.
     */
    public String getId(boolean from) {
        Zone zone = (from ? getFromZone() : getToZone());
        if (zone == null) {
            return null;
        }
        switch (zoneModelType) {

            case STANDARD_ZONES:
            case SINGLE:
                return zone.getZoneId();
            case STOP_TO_STOP:
            case CITY_MODEL:
                return zone.getId();
            default:
                return null;
        }
    }

    /**
     * Only stop-to-stop reads the stop name; the other zone types read the zone name.
     */
    public String getName(boolean from) {
        Zone zone = (from ? getFromZone() : getToZone());
        if (zone == null) {
            return null;
        }
        switch (zoneModelType) {

            case STANDARD_ZONES:
            case CITY_MODEL:
            case SINGLE:
                return zone.getZoneName();
            case STOP_TO_STOP:
                return zone.getStopName();
            default:
                return null;
        }
    }

    public Zone getFromZone() {
        return fromZone;
    }

    public Zone getToZone() {
        return toZone;
    }

    public void setZoneModelType(ZoneModel.Type type) {
        this.zoneModelType = type;
    }

    @Override
    public String toString() {
        return zoneModelType.toString() +  ": [" + fromZone + " --> "+ toZone +"]";
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ZoneSelection)) {
            return false;
        }
        ZoneSelection other = (ZoneSelection) obj;
        return (getZoneModelType().equals(other.getZoneModelType())
                && (getFromZone() == null && other.getFromZone() == null || (getFromZone() != null && getFromZone().equals(other.getFromZone())))
                && (getToZone() == null && other.getToZone() == null || (getToZone() != null && getToZone().equals(other.getToZone())))
        );
    }
}

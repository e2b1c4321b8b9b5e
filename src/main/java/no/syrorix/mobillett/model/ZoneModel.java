/*
 * Describes a fare zone model read from a REST resource by Gson: its type, zone relations, an
 * optional precomputed distance table, a default selection, a name and a sort order. getDistance
 * first looks in the distance table, matching either direction. Only when that fails does it build
 * a Dijkstra calculation over the relations, and it keeps that calculation for later calls. The
 * type decides how the server's default pair becomes a ZoneSelection and which selection screen
 * the returned Intent opens. NONE and SINGLE get no intent.
 */
package no.syrorix.mobillett.model;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.dijkstra.exception.PathNotFoundException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;
import no.syrorix.mobillett.activity.CityZoneListActivity_;
import no.syrorix.mobillett.activity.ZoneMapSelectionActivity_;
import no.syrorix.mobillett.dijkstra.MobillettDijkstraCalculation;

public class ZoneModel extends Resource {

    /**
     * Built on the first getDistance call that misses the table and reused afterwards. Being
     * transient, it is skipped by Java serialization and by Gson.
     */
    private transient MobillettDijkstraCalculation dijkstra;
    @SerializedName("type")
    private Type type;

    @SerializedName("zoneRelations")
    private List<ZoneRelation> relations;

    /**
     * Optional. When it is absent or holds no matching entry, getDistance falls back to the
     * relation graph.
     */
    @SerializedName("numberOfZonesMatrix")
    private List<ZoneDistance> zoneDistances;

    /**
     * When absent, getDefaultZoneSelection returns an empty selection of this model's type.
     */
    @SerializedName("defaultSelection")
    private DefaultZoneSelection defaultZoneSelection;

    @SerializedName("name")
    private String name;

    @SerializedName("sortOrder")
    private int sortOrder;

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Default from/to pair sent by the server. Depending on the model type, the same ids and names
     * go into different constructor positions of Zone.
     */
    private class DefaultZoneSelection extends Resource {
        @SerializedName("fromId")
        protected String fromId;
        @SerializedName("fromName")
        protected String fromName;

        @SerializedName("toId")
        protected String toId;
        @SerializedName("toName")
        protected String toName;

        /**
         * The model's type must not be null, because the switch dereferences it. For NONE no zone
         * is set, so the result reports isZoneSelected false.
         */
        ZoneSelection getZoneSelection(ZoneModel model) {
            ZoneSelection zs = new ZoneSelection(model.getType());
            switch (model.getType()) {
                case STANDARD_ZONES:
                case CITY_MODEL:
                case SINGLE:
                    // Zone-based models pass id and name in the zone positions and leave the last
                    // two arguments null.
                    zs.setFromZone(new Zone(Zone.Type.ZONE, fromId, fromName, null, null));
                    zs.setToZone(new Zone(Zone.Type.ZONE, toId, toName, null, null));
                    break;
                case STOP_TO_STOP:
                    // Stop-to-stop passes the same id and name in the last two positions instead
                    // and leaves the zone positions null.
                    zs.setFromZone(new Zone(Zone.Type.STOP, null, null, fromId, fromName));
                    zs.setToZone(new Zone(Zone.Type.STOP, null, null, toId, toName));
                    break;
            }
            return zs;
        }
    }

    public Link getIconLink() throws NoSuchLinkException {
        return getLink("icon");
    }


    public Link<FeatureCollectionWithBoundingBox> getGeoJsonLink() throws NoSuchLinkException {
        return getLink(FeatureCollectionWithBoundingBox.class, "geojson");
    }

    public Type getType() {
        return type;
    }

    /**
     * Never returns null. An absent list yields a fresh empty list, so additions to it are not
     * kept on the model.
     */
    public List<ZoneRelation> getRelations() {
        if (relations == null) {
            return new ArrayList<ZoneRelation>();
        }
        return relations;
    }

    /*
     * gets distance between from and to zone id
     * -> checks zoneDistances matrix
     * -> OR checks relations
     */
    public int getDistance(String fromId, String toId) throws PathNotFoundException {
        // The table is treated as symmetric, and the first matching entry wins. For example, an
        // entry from A to B with distance 2 makes getDistance("B", "A") return 2.
        if (zoneDistances != null) {
            for (ZoneDistance zd : zoneDistances) {
                if ((zd.getFromZoneId().equals(fromId) && zd.getToZoneId().equals(toId))
                        || (zd.getFromZoneId().equals(toId) && zd.getToZoneId().equals(fromId))) {
                    return zd.getDistance();
                }
            }
        }
        // Uses the raw relations field, not getRelations. If no path exists, getShortestDistance's
        // PathNotFoundException propagates to the caller.
        if (dijkstra == null) {
            dijkstra = new MobillettDijkstraCalculation(relations, true);
        }
        return dijkstra.getShortestDistance(fromId, toId);
    }

    public ZoneSelection getDefaultZoneSelection() {
        // Without a server default this returns an empty selection of this type, so callers always
        // receive a non-null selection.
        return (defaultZoneSelection == null) ? new ZoneSelection(getType())
                : defaultZoneSelection.getZoneSelection(this);
    }

    /**
     * The serialized names map server strings to constants. For example, "STANDARD_ZONE_MODEL"
     * deserializes to STANDARD_ZONES.
     */
    public enum Type implements Serializable {
        @SerializedName("NONE")
        NONE,
        @SerializedName("STANDARD_ZONE_MODEL")
        STANDARD_ZONES,
        @SerializedName("CITY_MODEL")
        CITY_MODEL,
        @SerializedName("STOP_TO_STOP_MODEL")
        STOP_TO_STOP,
        @SerializedName("SINGLE_MODEL")
        SINGLE
    }

    /**
     * Standard zones open the map screen with the given selection. City models open a list screen
     * that receives only the model. Stop-to-stop opens the selection screen without a map but with
     * relation filtering. Callers must handle a null result.
     */
    public Intent getZoneSelectionIntent(Fragment fragment, ZoneSelection zoneSelection) {
        switch (getType()) {
            case STANDARD_ZONES:
                return ZoneMapSelectionActivity_.intent(fragment)
                        .zoneModel(this)
                        .zoneSelection(zoneSelection)
                        .useMap(true)
                        .get();
            case CITY_MODEL:
                return CityZoneListActivity_.intent(fragment)
                        .zoneModel(this)
                        .get();
            case STOP_TO_STOP:
                return ZoneMapSelectionActivity_.intent(fragment)
                        .zoneModel(this)
                        .zoneSelection(zoneSelection)
                        .useMap(false)
                        .useRelationFiltering(true)
                        .get();
            default:
                return null;
        }
    }
}

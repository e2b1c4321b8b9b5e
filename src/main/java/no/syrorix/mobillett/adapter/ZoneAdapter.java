package no.syrorix.mobillett.adapter;

import androidx.annotation.Nullable;

import com.cocoahero.android.geojson.Feature;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.architectureutils.adapter.ListItemAdapter;
import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.mobillett.exception.FeatureNotFoundException;
import no.syrorix.mobillett.model.FeatureCollectionWithBoundingBox;
import no.syrorix.mobillett.model.Zone;
import no.syrorix.mobillett.model.ZoneModel;

/**
 * Lists the zones, or for a stop-to-stop model the stops, of a zone model's GeoJSON; filtered by
 * name and, when set, by the zones reachable from the chosen one.
 */
public class ZoneAdapter extends ListItemAdapter {

    @Nullable
    private List<String> reachableZones;

    /**
     * Adds one zone per feature, read from the feature's properties (the Zone fields by their JSON
     * names); a feature with no zone type gets the one that fits the zone model.
     */
    public void addAll(FeatureCollectionWithBoundingBox featureCollection, ZoneModel zoneModel) {
        List<Listable> zones = new ArrayList<>();
        for (Feature feature : featureCollection.getFeatures()) {
            JSONObject properties = feature.getProperties();
            Zone zone = GsonSingleton.getInstance().fromJson(properties.toString(), Zone.class);
            if (zone.getType() == null) {
                String id = properties.optString(Zone.PROPERTY_KEY_ZONE_ID);
                String name = properties.optString(Zone.PROPERTY_KEY_NAME);
                zone = ZoneModel.Type.STOP_TO_STOP.equals(zoneModel.getType())
                        ? new Zone(Zone.Type.STOP, null, null, id, name)
                        : new Zone(Zone.Type.ZONE, id, name, null, null);
            }
            zones.add(zone);
        }
        addAll(zones);
    }

    /**
     * Null shows every zone.
     */
    public void setReachableZones(@Nullable List<String> reachableZones) {
        this.reachableZones = reachableZones;
    }

    public Zone getZone(String id) throws FeatureNotFoundException {
        for (Listable item : originalItems) {
            if (((Zone) item).getId().equals(id)) {
                return (Zone) item;
            }
        }
        throw new FeatureNotFoundException();
    }

    @Override
    protected List<Listable> getFilteredItems(String filterString) {
        List<Listable> items = new ArrayList<>();
        for (Listable item : originalItems) {
            Zone zone = (Zone) item;
            if ((filterString == null || filterString.isEmpty() || zone.nameContains(filterString))
                    && (reachableZones == null || zone.isReachable(reachableZones))) {
                items.add(item);
            }
        }
        return items;
    }
}

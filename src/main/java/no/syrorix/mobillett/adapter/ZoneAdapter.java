package no.syrorix.mobillett.adapter;

import androidx.annotation.Nullable;

import com.cocoahero.android.geojson.Feature;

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
     * names).
     */
    public void addAll(FeatureCollectionWithBoundingBox featureCollection, ZoneModel zoneModel) {
        // Each feature's properties are turned back into JSON text and parsed as a Zone. A
        // property absent from the feature leaves that field at its Java default.
        List<Listable> zones = new ArrayList<>();
        for (Feature feature : featureCollection.getFeatures()) {
            zones.add(GsonSingleton.getInstance().fromJson(feature.getProperties().toString(), Zone.class));
        }
        addAll(zones);
    }

    /**
     * Null shows every zone.
     */
    public void setReachableZones(@Nullable List<String> reachableZones) {
        this.reachableZones = reachableZones;
    }

    /**
     * Searches all items, whatever the current filter, and throws when no zone has this id.
     */
    public Zone getZone(String id) throws FeatureNotFoundException {
        for (Listable item : originalItems) {
            if (((Zone) item).getId().equals(id)) {
                return (Zone) item;
            }
        }
        throw new FeatureNotFoundException();
    }

    /**
     * A null or empty filter matches every name. A zone is listed only when it passes both the
     * name test and the reachability test.
     */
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

/*
 * Google Maps implementation of the zone picker, extending ZoneMapSelectionCommonActivity.
 * displayMap requests the map after a short delay, and onMapReady stores it, prepares the styles
 * and calls bind. bindGeoJson draws the zone polygons as a GeoJSON layer, bindSelection colours
 * the chosen from, to or single zone, and bindLabels puts a label point at the centre of each
 * chosen zone. A tap on a polygon or a label resolves to a zone id and goes to onZoneSelected. The
 * map, layer and style fields stay null until onMapReady and bindGeoJson run, and the methods that
 * use them either check for null or catch the failure.
 */
package no.syrorix.mobillett.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Layer;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPoint;
import com.google.maps.android.data.geojson.GeoJsonPointStyle;
import com.google.maps.android.data.geojson.GeoJsonPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;

import java.util.HashMap;

import kotlin.Unit;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.exception.FeatureNotFoundException;
import no.syrorix.mobillett.geo.CenterOfPolygon;
import no.syrorix.mobillett.geo.GeoHelper;
import no.syrorix.mobillett.geo.GeoJsonStyle;
import no.syrorix.mobillett.geo.GeoJsonUtil;
import no.syrorix.mobillett.geo.LL;
import no.syrorix.mobillett.geo.LocationHelper;
import no.syrorix.mobillett.model.FeatureCollectionWithBoundingBox;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneMapSelectionActivity extends ZoneMapSelectionCommonActivity implements OnMapReadyCallback, Layer.OnFeatureClickListener {

    private GoogleMap map;
    private GeoJsonLayer zoneLayer;
    /**
     * Label features currently on the layer, kept so bindLabels can remove them before adding new
     * ones.
     */
    private GeoJsonFeature fromLabel;
    private GeoJsonFeature toLabel;
    /**
     * Null until onMapReady; while it is null, restyling of polygons is skipped.
     */
    private GeoJsonStyle style;

    protected SupportMapFragment supportMapFragment;

    @Override
    public void initializeMap() {
        // Maps is initialised only when Play Services report success.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){
            MapsInitializer.initialize(getApplicationContext());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);

        // The my-location dot is shown only with fine location permission, and the built-in button
        // is always hidden; zoomToUser does the centring instead.
        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        map.getUiSettings().setMyLocationButtonEnabled(false);

        style = new GeoJsonStyle(this);

        try {
            // A style resource that fails to load leaves the map with its default look.
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        } catch (Exception e) {
            // Can ignore
        }

        // Called only after map and style are set, so anything bind triggers can use both.
        bind();
    }

    @Override
    public void zoomToUser() {
        if (map == null)
            return;

        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // The camera moves only once the last known location arrives in the callback; returning
        // Unit satisfies the Kotlin function type.
        LocationHelper.INSTANCE.getLastLocation(this, (latitude, longitude) -> {
            LatLng current = new LatLng(latitude, longitude);
            map.animateCamera(CameraUpdateFactory.newLatLng(current));
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onFeatureClick(Feature feature) {
        if (feature != null){
            Log.d("onFeatureClick", feature.getGeometry().getGeometryType() + "(" + feature.getId()+ ")" + feature.getProperties().toString());
            String selected = null;

            try {
                // A polygon's id is the zone id itself, while a label point carries it in the
                // zoneId property set by createPointFeature; any other geometry leaves selected
                // null.
                if (feature.getGeometry() instanceof GeoJsonPolygon){
                    selected = feature.getId();
                } else if (feature.getGeometry() instanceof GeoJsonPoint) {
                    selected = feature.getProperty("zoneId");
                }
                onZoneSelected(zoneAdapter.getZone(selected));
            } catch (FeatureNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoomToZoneSelection(com.cocoahero.android.geojson.Feature fromZone, com.cocoahero.android.geojson.Feature toZone) {
        try {
            // The camera fits the combined bounding box of both zones inset by map_padding. Any
            // failure, such as a null map before onMapReady, is swallowed and the camera stays
            // where it is.
            LatLngBounds latLngBounds = GeoHelper.INSTANCE.toProviderLatLngBounds(GeoJsonUtil.INSTANCE.boundingBoxOf(fromZone, toZone));
            int padding = getResources().getDimensionPixelOffset(R.dimen.map_padding);
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));

        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Linear search of the current layer by feature id; returns null when there is no layer or no
     * match.
     */
    private GeoJsonFeature findLayerFeature(String id) {
        if (zoneLayer != null) {
            for (GeoJsonFeature feature : zoneLayer.getFeatures()) {
                if (feature.getId().equals(id)) {
                    return feature;
                }
            }
        }
        return null;
    }

    @Override
    public void stopMapAnimation() {
        if (map != null) {
            map.stopAnimation();
        }
    }

    @Override
    public void bindSelection() {
        // Polygons are restyled by remembering which ids were painted last time (old from, to and
        // both), resetting those that no longer apply and then painting the new ones. Resets come
        // before paints, so a zone that just changed role ends with its new style.
        if (zoneSelection.isSingleZone()) {
            String selected = zoneSelection.getFromZone().getZoneId();

            if (style != null) {
                // Each earlier id other than the chosen zone goes back to the default; if an
                // earlier id equals the chosen zone, it is not reset and is just repainted below.
                if (!selected.equals(getOldFromZone())) {
                    setStyle(getOldFromZone(), style.getDefaultPolygonStyle());
                }
                if (!selected.equals(getOldToZone())) {
                    setStyle(getOldToZone(), style.getDefaultPolygonStyle());
                }
                if (!selected.equals(getOldBothZone())) {
                    setStyle(getOldBothZone(), style.getDefaultPolygonStyle());
                }
                setStyle(selected, style.getBothPolygonStyle());
            }
            setOldFromZone(null);
            setOldToZone(null);
            // Only the both id is remembered, so the next pass knows which zone to reset.
            setOldBothZone(selected);
        } else {
            String from = null;
            String to = null;

            if (zoneSelection.getFromZone() != null){
                from = zoneSelection.getFromZone().getZoneId();
            }
            if (zoneSelection.getToZone() != null) {
                to = zoneSelection.getToZone().getZoneId();
            }

            if (getOldBothZone() != null) {
                if (style != null) {
                    // Coming from a single-zone selection, the old zone is reset unless it is now
                    // the from or to zone, which are painted next anyway.
                    if (!getOldBothZone().equals(from) && !getOldBothZone().equals(to)) {
                        setStyle(getOldBothZone(), style.getDefaultPolygonStyle());
                    }
                    setStyle(from, style.getFromPolygonStyle());
                    setStyle(to, style.getToPolygonStyle());
                }
            } else {
                if (style != null) {
                    // Example: going from A to B to a selection from B to A resets A and B to the
                    // default, then paints B with the from style and A with the to style. A null
                    // from or to still resets its old zone and paints nothing for it.
                    if (from == null || !from.equals(getOldFromZone())) {
                        setStyle(getOldFromZone(), style.getDefaultPolygonStyle());
                    }
                    if (to == null || !to.equals(getOldToZone())) {
                        setStyle(getOldToZone(), style.getDefaultPolygonStyle());
                    }
                    setStyle(from, style.getFromPolygonStyle());
                    setStyle(to, style.getToPolygonStyle());
                }
            }
            setOldBothZone(null);
            setOldFromZone(from);
            setOldToZone(to);
        }

    }

    @Override
    public void bindLabels() {
        // Old labels come off first, so each rebind leaves at most one label per role on the
        // layer.
        if (zoneLayer != null) {
            if (fromLabel != null) {
                zoneLayer.removeFeature(fromLabel);
            }
            if (toLabel != null) {
                zoneLayer.removeFeature(toLabel);
            }
            try {
                // A single-zone selection gets one label in the combined style. A missing zone
                // throws NullPointerException, or the lookup throws FeatureNotFoundException, and
                // that label is simply left out.
                fromLabel = createPointFeature(zoneSelection.getFromZone().getZoneId(),
                        zoneSelection.isSingleZone() ? style.getBothPointStyle() : style.getFromPointStyle());
                zoneLayer.addFeature(fromLabel);
            } catch (NullPointerException | FeatureNotFoundException e) {
                //This is fine, we just don't have a zone id from user
            }
            if (!zoneSelection.isSingleZone()) {
                try {
                    toLabel = createPointFeature(zoneSelection.getToZone().getZoneId(), style.getToPointStyle());
                    zoneLayer.addFeature(toLabel);
                } catch (NullPointerException | FeatureNotFoundException e) {
                    //This is fine, we just don't have a zone id from user
                }
            }
        }
    }

    /**
     * Builds a label point at the polygon centre from CenterOfPolygon, with id "label" plus the
     * zone id and a zoneId property that onFeatureClick reads back. FeatureNotFoundException is
     * left to the caller.
     */
    private GeoJsonFeature createPointFeature(String zoneId, GeoJsonPointStyle style) throws FeatureNotFoundException {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("zoneId", zoneId);

        com.cocoahero.android.geojson.Feature zoneFeature = findFeature(zoneId);
        // The centre passes through the app's LL type before it becomes a Maps LatLng.
        LL ll = GeoJsonUtil.INSTANCE.positionToLatLng(CenterOfPolygon.centerOfFeature(zoneFeature));
        LatLng center = GeoHelper.INSTANCE.toProviderLatLng(ll);

        GeoJsonPoint point = new GeoJsonPoint(center);
        GeoJsonFeature feature = new GeoJsonFeature(point, "label" + zoneId, properties, null);
        feature.setPointStyle(style);

        return feature;
    }

    /**
     * An id with no matching layer feature, or no layer yet, changes nothing.
     */
    private void setStyle(String id, GeoJsonPolygonStyle style) {
        GeoJsonFeature feature = findLayerFeature(id);
        if (feature != null) {
            feature.setPolygonStyle(style);
        }
    }

    @Override
    public boolean isMapServiceAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                == ConnectionResult.SUCCESS;
    }

    @Override
    public void displayMap() {
        if (supportMapFragment != null) {
            // getMapAsync is requested 200 ms later through a Handler, and the map arrives in
            // onMapReady; without a map fragment no map is requested.
            new Handler().postDelayed(() -> {
                supportMapFragment.getMapAsync(this);
            }, 200);
        }
    }

    @Override
    public void displayMapError() {
        mapErrorView.setVisibility(View.VISIBLE);

        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        // The retry button is shown and wired only when Play Services report an error the user can
        // resolve; tapping it sends the resolution PendingIntent, and a cancelled intent is only
        // logged.
        boolean isErrorResolvable = apiAvailability.isUserResolvableError(resultCode);

        mapErrorButton.setVisibility(isErrorResolvable ? View.VISIBLE : View.GONE);

        if (isErrorResolvable) {
            PendingIntent intent = apiAvailability.getErrorResolutionPendingIntent(this, resultCode, 0);

            mapErrorButton.setOnClickListener(v -> {
                if (intent != null) {
                    try {
                        intent.send(0);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void zoomToMapBounds(FeatureCollectionWithBoundingBox data, int padding) {
        try {
            LatLngBounds bounds = GeoHelper.INSTANCE.toProviderLatLngBounds(data.getBounds());
            // moveCamera jumps without animation, unlike zoomToZoneSelection; failures such as a
            // null map are ignored.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void bindGeoJson() {
        try {
            // Nothing is drawn until both the map and the zone data exist; a later call rebuilds
            // the layer from scratch.
            if (map != null && featureCollection != null) {
                JSONObject geoJson = getPolygons().toJSON();

                if (zoneLayer != null) {
                    // The previous layer is taken off the map first, so repeated binds do not
                    // stack duplicate polygons.
                    zoneLayer.removeLayerFromMap();
                }

                zoneLayer = new GeoJsonLayer(map, geoJson);
                // The click listener belongs to the layer, so each new layer needs it set again.
                zoneLayer.setOnFeatureClickListener(this);

                // Styles are applied before addLayerToMap; without a style the layer keeps the
                // library's default look.
                if (style != null) {
                    style.applyDefaultPointStyle(zoneLayer);
                    style.applyDefaultPolygonStyle(zoneLayer);
                }

                zoneLayer.addLayerToMap();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shared base for zone selection screens. It requires a zone model, keeps a zone selection that
 * matches that model's type, downloads the model's GeoJSON zones in the background, and returns
 * the selection as the activity result. Subclasses supply binding and the reactions to loaded and
 * selected zones. downloadZones shows progressOverlay at load start, calls onZonesLoaded on
 * success, and at load end calls bind, then onZonesLoadedEnd, then hides the overlay.
 */
package no.syrorix.mobillett.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.stream.JsonReader;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.api.serializer.GeoJSONTypeAdapter;
import no.syrorix.mobillett.model.FeatureCollectionWithBoundingBox;
import no.syrorix.mobillett.model.Zone;
import no.syrorix.mobillett.model.ZoneModel;
import no.syrorix.mobillett.model.ZoneSelection;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ZoneSelectionActivity extends MobillettActivity
{

    protected boolean isSearching;

    protected ProgressOverlayView progressOverlay;

    protected ZoneSelection zoneSelection;

    protected ZoneModel zoneModel;

    protected FeatureCollectionWithBoundingBox featureCollection;

    protected abstract void bind();

    protected abstract void onZonesLoaded(FeatureCollectionWithBoundingBox featureCollection);

    protected abstract void onZoneSelected(Zone zone);

    protected abstract void onZonesLoadedEnd();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // zoneModel must be set before this runs; without it the activity is finished and the
        // exception stops creation.
        if (zoneModel == null) {
            finish();
            throw new RuntimeException("ZoneModel extra can not be null");
        }

        // A selection is kept only if it exists and belongs to the same model type; for example, a
        // restored selection made for another model type is replaced by an empty one for this
        // model.
        if (zoneSelection == null || !zoneModel.getType().equals(zoneSelection.getZoneModelType())) {
            zoneSelection = new ZoneSelection(zoneModel.getType());
        }
        zoneSelection.setZoneModelType(zoneModel.getType());
    }

    protected void onZoneSelectionDone() {
        // Pressing done with nothing selected does nothing, and the screen stays open.
        if (zoneSelection.isZoneSelected()) {
            // This key equals ZONE_SELECTION_EXTRA, so callers can read the result with that
            // constant.
            setResult(RESULT_OK, new Intent().putExtra("no.syrorix.mobillett.model.ZoneSelection.extra.ZONE_SELECTION", zoneSelection));
            finish();
        }
    }

    protected void downloadZones() {
        // The GeoJSON is fetched with OkHttp and parsed directly with a streaming reader.
        BackgroundLoader<FeatureCollectionWithBoundingBox> backgroundLoader = new BackgroundLoader<>(this, new SimpleBackgroundTask<FeatureCollectionWithBoundingBox>() {

            JsonReader jsonReader;

            @Override
            public void onLoadStart() {
                super.onLoadStart();
                // progressOverlay must already be bound when downloadZones is called.
                progressOverlay.show();
            }

            @Override
            public FeatureCollectionWithBoundingBox onLoadExecute() throws Exception {
                OkHttpClient client = new OkHttpClient.Builder().build();
                // Each request sends the app instance id from prefs in the WTW-Device header.
                final Request request = new Request.Builder()
                        .url(zoneModel.getGeoJsonLink().getUrl())
                        .addHeader("WTW-Device", prefs.getInstanceId())
                        .get()
                        .build();
                final Call call = client.newCall(request);
                final Response response = call.execute();

                jsonReader = new JsonReader(response.body().charStream());
                final FeatureCollectionWithBoundingBox featureCollection = new GeoJSONTypeAdapter().read(jsonReader);
                jsonReader.close();
                response.close();

                return featureCollection;
            }

            @Override
            public void onLoadSuccess(FeatureCollectionWithBoundingBox data) {
                super.onLoadSuccess(data);
                // The field is set before onZonesLoaded runs, so subclasses can read the data from
                // featureCollection as well as from the argument.
                featureCollection = data;
                onZonesLoaded(data);
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);
                // Binding and the end hook run before the overlay is hidden.
                bind();
                onZonesLoadedEnd();
                progressOverlay.hide();
            }
        });
        backgroundLoader.start();
    }
}

/*
 * GeoJSON feature collection that also carries an LLBounds box, which stays null until setBounds
 * is called.
 */
package no.syrorix.mobillett.model;

import com.cocoahero.android.geojson.FeatureCollection;

import no.syrorix.mobillett.geo.LLBounds;

public class FeatureCollectionWithBoundingBox extends FeatureCollection {

    private LLBounds bounds;

    public void setBounds(LLBounds bounds) {
        this.bounds = bounds;
    }

    public LLBounds getBounds() {
        return bounds;
    }
}

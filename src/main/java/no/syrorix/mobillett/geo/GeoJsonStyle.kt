/*
 * Builds Google Maps GeoJSON point and polygon styles for the default, from, to and both zones
 * from the colors and label bitmaps that GeoJsonStyleCommon computes. The superclass initializers
 * run first, so those values already exist when these property initializers read them. The two
 * apply methods copy selected default settings onto a GeoJsonLayer's own default styles.
 */
package no.syrorix.mobillett.geo

import android.content.Context
import android.graphics.Bitmap

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.maps.android.data.geojson.GeoJsonLayer
import com.google.maps.android.data.geojson.GeoJsonPointStyle
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle

class GeoJsonStyle(context: Context) : GeoJsonStyleCommon(context) {

    private var defaultPointStyle: GeoJsonPointStyle = GeoJsonPointStyle()
    /**
     * Each label getter draws a new bitmap, so every point style gets its own icon.
     */
    var bothPointStyle: GeoJsonPointStyle = createGeoJsonPointStyle(fromToLabel)
    var fromPointStyle: GeoJsonPointStyle = createGeoJsonPointStyle(fromLabel)
    var toPointStyle: GeoJsonPointStyle = createGeoJsonPointStyle(toLabel)

    var defaultPolygonStyle: GeoJsonPolygonStyle = createGeoJsonPolygonStyle(defaultFillColor)

    var fromPolygonStyle: GeoJsonPolygonStyle = createGeoJsonPolygonStyle(fromFillColor)
    var toPolygonStyle: GeoJsonPolygonStyle = createGeoJsonPolygonStyle(toFillColor)
    var bothPolygonStyle: GeoJsonPolygonStyle = createGeoJsonPolygonStyle(bothFillColor)

    private fun createGeoJsonPolygonStyle(fillColor: Int): GeoJsonPolygonStyle {
        val result = GeoJsonPolygonStyle()
        result.strokeColor = defaultStrokeColor
        result.strokeWidth = defaultStrokeWidth
        result.fillColor = fillColor
        return result
    }

    private fun createGeoJsonPointStyle(bitmap: Bitmap): GeoJsonPointStyle {
        val result = GeoJsonPointStyle()
        result.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
        return result
    }

    fun applyDefaultPolygonStyle(layer: GeoJsonLayer) {
        // Only stroke width, fill color and stroke color are copied; the layer keeps its own style
        // object and its other settings.
        val dps = layer.defaultPolygonStyle
        dps.setPolygonStrokeWidth(defaultPolygonStyle.strokeWidth)
        dps.fillColor = defaultPolygonStyle.fillColor
        dps.strokeColor = defaultPolygonStyle.strokeColor
    }

    fun applyDefaultPointStyle(layer: GeoJsonLayer) {
        val dps = layer.defaultPointStyle
        // The values come from a freshly constructed style, so the layer gets the library's
        // default icon and visibility.
        dps.setIcon(defaultPointStyle.icon)
        dps.isVisible = defaultPointStyle.isVisible
    }

}

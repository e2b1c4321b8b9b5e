/*
 * Converts between geojson Position and LL, and computes bounds that cover polygon features.
 */
package no.syrorix.mobillett.geo

import com.cocoahero.android.geojson.Feature
import com.cocoahero.android.geojson.Polygon
import com.cocoahero.android.geojson.Position

object GeoJsonUtil {

    fun positionToLatLng(pos: Position): LL {
        return LL(pos.latitude, pos.longitude)
    }

    fun latLngToPosition(point: LL): Position {
        return Position(point.latitude, point.longitude)
    }

    fun boundingBoxOf(vararg features: Feature): LLBounds {
        val polygons = features.filterNotNull().map { it.geometry }.filter { it.type == "Polygon" }
        // Non-polygon geometries are dropped first, and only each polygon's outer (first) ring is
        // read, so points and lines never widen the box.
        val ring = polygons.flatMap { (it as Polygon).rings[0].positions }

        return LLBounds.Builder().include(ring.map { positionToLatLng(it) }).build()
    }
}

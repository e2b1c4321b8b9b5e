/*
 * Converts the app's LL and LLBounds values into Google Maps LatLng and LatLngBounds.
 */
package no.syrorix.mobillett.geo

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

object GeoHelper {

    fun toProviderLatLngBounds(ll: LLBounds): LatLngBounds {
        // The bounds are built by including both corners, so the builder always has two points.
        return LatLngBounds.Builder().include(LatLng(ll.northEast.latitude, ll.northEast.longitude)).include(LatLng(ll.southWest.latitude, ll.southWest.longitude)).build()
    }


    fun toProviderLatLng(ll: LL): LatLng {
        return LatLng(ll.latitude, ll.longitude)
    }
}

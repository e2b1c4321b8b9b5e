/*
 * Asks the fused location provider for the device's last known position and passes its latitude
 * and longitude to the callback once the asynchronous task succeeds.
 */
package no.syrorix.mobillett.geo

import android.content.Context
import android.location.Location

import com.google.android.gms.location.LocationServices

object LocationHelper {
    fun getLastLocation(ctx: Context, callback: (Double, Double) -> Unit) {
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ctx)
        fusedLocationProviderClient.lastLocation
                .addOnSuccessListener { location: Location? ->
                    // The last known location can be null.
                    if (location != null) {
                        // The callback runs only here, so on failure or a null location the caller
                        // never hears back.
                        callback(location.latitude, location.longitude)
                    }
                }
    }
}

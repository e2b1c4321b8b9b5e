/*
 * Carries a coordinate and an integer maximum distance for a nearby-stops query.
 */
package no.syrorix.mobillett.model

data class StopsNearbyRequest(val latitude: Double, val longitude: Double, val maxDistance: Int)

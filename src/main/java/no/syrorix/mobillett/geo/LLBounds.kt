package no.syrorix.mobillett.geo

import java.io.Serializable

/**
 * A latitude/longitude box given by its south-west and north-east corners, the map provider's
 * bounds without the provider. When the box crosses the antimeridian the north-east longitude is
 * smaller than the south-west one.
 */
data class LLBounds(val southWest: LL, val northEast: LL) : Serializable {

    /**
     * Midpoint of the box; across the antimeridian the longitude is taken the short way round and
     * kept within -180..180.
     */
    val center: LL
        get() {
            val latitude = (southWest.latitude + northEast.latitude) / 2
            val west = southWest.longitude
            val east = northEast.longitude
            var longitude = if (west <= east) (west + east) / 2 else (west + east + 360) / 2
            if (longitude > 180) {
                longitude -= 360
            }
            return LL(latitude, longitude)
        }

    /**
     * Grows a box point by point; each longitude widens the box on whichever side needs the
     * smaller stretch, so points on both sides of the antimeridian give a box across it.
     */
    class Builder {
        private var south = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var west = Double.NaN
        private var east = Double.NaN

        fun include(point: LL): Builder {
            south = minOf(south, point.latitude)
            north = maxOf(north, point.latitude)
            val longitude = point.longitude
            if (west.isNaN()) {
                west = longitude
                east = longitude
            } else if (!containsLongitude(longitude)) {
                // Distance to stretch westwards or eastwards to reach the point, both in 0..360.
                if ((west - longitude).mod(360.0) < (longitude - east).mod(360.0)) {
                    west = longitude
                } else {
                    east = longitude
                }
            }
            return this
        }

        fun include(points: List<LL>): Builder {
            for (point in points) {
                include(point)
            }
            return this
        }

        /**
         * Throws IllegalStateException when no point was included.
         */
        fun build(): LLBounds {
            check(!west.isNaN()) { "no included points" }
            return LLBounds(LL(south, west), LL(north, east))
        }

        private fun containsLongitude(longitude: Double): Boolean =
                if (west <= east) longitude in west..east else longitude >= west || longitude <= east
    }
}

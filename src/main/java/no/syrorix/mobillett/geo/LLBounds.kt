package no.syrorix.mobillett.geo

import java.io.Serializable

/**
 * A latitude/longitude box given by its south-west and north-east corners, the map provider's
 * bounds without the provider.
 */
data class LLBounds(val southWest: LL, val northEast: LL) : Serializable {

    /**
     * Midpoint of the box.
     */
    val center: LL
        get() = LL((southWest.latitude + northEast.latitude) / 2, (southWest.longitude + northEast.longitude) / 2)

    /**
     * Grows a box point by point, to the smallest and largest latitude and longitude.
     */
    class Builder {
        // Infinite starting values make the first included point set all four edges.
        private var south = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var west = Double.POSITIVE_INFINITY
        private var east = Double.NEGATIVE_INFINITY

        fun include(point: LL): Builder {
            south = minOf(south, point.latitude)
            north = maxOf(north, point.latitude)
            west = minOf(west, point.longitude)
            east = maxOf(east, point.longitude)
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
            // West stays above east only when no point was included, as +Infinity against
            // -Infinity.
            check(west <= east) { "no included points" }
            return LLBounds(LL(south, west), LL(north, east))
        }
    }
}

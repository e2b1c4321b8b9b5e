package no.syrorix.mobillett.geo

import java.io.Serializable

data class LL(val latitude: Double, val longitude: Double) : Serializable {
    /**
     * Exact Double comparison, so 0.0 and -0.0 are unequal here although the data class would
     * treat them alike.
     */
    override fun equals(other: Any?): Boolean {

        return if (other is LL) other.latitude == latitude && other.longitude == longitude else false
    }

    override fun hashCode(): Int {
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        return result
    }

    override fun toString(): String {
        return "lat/lng: $latitude, $longitude"
    }

}

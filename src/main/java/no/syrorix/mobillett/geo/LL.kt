package no.syrorix.mobillett.geo

import java.io.Serializable

data class LL(val latitude: Double, val longitude: Double) : Serializable {
    /**
     * Compares the Doubles as hashCode hashes them, so 0.0 and -0.0 are unequal, as in a data
     * class.
     */
    override fun equals(other: Any?): Boolean {

        return if (other is LL) other.latitude.equals(latitude) && other.longitude.equals(longitude) else false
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

/*
 * One departure of a line, with estimated and scheduled times kept as strings.
 */
package no.syrorix.mobillett.model

data class RealtimeDeparture(
        val lineId: String,
        val destinationDisplay: String,
        val estimatedDeparture: String,
        val originalDeparture: String,
        val isRealtime: Boolean
) {

}

/*
 * Pairs one quay with the list of its departures.
 */
package no.syrorix.mobillett.model

data class RealtimeForecast(val quay: Quay, val departures: List<RealtimeDeparture>) {

}

/*
 * Declares two realtime endpoints that return quays; the inherited interfaces supply the root-URL,
 * RestTemplate and header access that RealtimeApi configures.
 */
package no.syrorix.mobillett.api

import no.syrorix.mobillett.model.Quay
import no.syrorix.mobillett.model.StopsNearbyRequest

import org.androidannotations.rest.spring.api.RestClientHeaders
import org.androidannotations.rest.spring.api.RestClientRootUrl
import org.androidannotations.rest.spring.api.RestClientSupport

interface RealtimeService : RestClientRootUrl, RestClientSupport, RestClientHeaders {
    fun stopSearch(query: String): List<Quay>

    fun stopsNearby(request: StopsNearbyRequest): List<Quay>
}

/*
 * Request body that Gson serializes with a push token and an optional service provider under the
 * given JSON names.
 */
package no.syrorix.mobillett.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PushTokenRequest(
    @SerializedName("pushToken") private val pushToken: String,
    @SerializedName("serviceProvider") private val serviceProvider: String?): Serializable

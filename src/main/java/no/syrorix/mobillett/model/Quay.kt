/*
 * Describes a quay that Gson builds from JSON and that lists show with its name as title and id as
 * subtitle. The companion keeps the favorite quays as a single JSON string in preferences.
 * saveFavorites serializes the whole list, and getFavorites parses it back, so each save replaces
 * every earlier favorite. Equality and hashing use only the id, so lookups in the favorites list
 * match quays by id.
 */
package no.syrorix.mobillett.model

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import java.io.Serializable
import java.lang.reflect.Type

import no.syrorix.android.architectureutils.model.Listable
import no.syrorix.android.restserviceutils.GsonSingleton
import no.syrorix.mobillett.prefs.RealtimePreferences_

data class Quay(
        @SerializedName("parentStation") val parentStation: String? = null,
        @SerializedName("platformCode") val platformCode: String? = null,
        @SerializedName("stopDescription") val stopDescription: String? = null,
        @SerializedName("wheelChairBoarding") val wheelChairBoarding: String? = null,
        @SerializedName("stopType") val stopType: Int = 0,
        @SerializedName("vehicleType") val vehicleType: Int = 0,
        @SerializedName("name") val name: String? = null,
        @SerializedName("id") val id: String) : Listable, Serializable {
    override fun getTitle(context: Context): String? {
        return name
    }

    override fun getSubTitle(context: Context): String? {
        return id
    }

    companion object {
        /**
         * Returns an empty list when no favorites were ever saved, since the preference reads a
         * missing value as "[]".
         */
        fun getFavorites(ctx: Context): List<Quay> {
            // An anonymous TypeToken subclass keeps the generic element type, so Gson builds Quay
            // objects instead of untyped maps.
            val type: Type = object : TypeToken<ArrayList<Quay>>() {}.type
            val s = RealtimePreferences_(ctx).favoriteQuays().get()
            return GsonSingleton.getInstance().fromJson<List<Quay>>(s, type)
        }

        fun saveFavorites(ctx: Context, favs: List<Quay>) {
            // The full list is written each time, so a caller adds or removes one favorite by
            // loading, changing and saving the list.
            val s = GsonSingleton.getInstance().toJson(favs)
            RealtimePreferences_(ctx).edit().favoriteQuays().put(s).apply()
        }
    }

    /**
     * Equality uses id alone, so two quays with the same id but different names match in contains
     * or remove; hashCode matches.
     */
    override fun equals(obj: Any?): Boolean {
        if(obj !is Quay) {
            return false
        }
        return id.equals(obj.id)
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun getIconResourceId(context: Context?): Int {
        // Returns 0, so lists get no icon resource for a quay.
        return 0
    }

}

/*
 * Gives read access to the favorite quays as one nullable string.
 */
package no.syrorix.mobillett.prefs

interface RealtimePreferences {
    fun favoriteQuays(): String?
}

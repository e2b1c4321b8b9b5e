package no.syrorix.mobillett.utility

import io.tempo.Tempo
import java.util.Date
import java.util.TimeZone

/**
 * Supplies the Oslo time zone and the current time from Tempo, else the device clock.
 */
object Time {
    @JvmStatic
    val localTimeZone: TimeZone = TimeZone.getTimeZone("Europe/Oslo")

    @JvmStatic
    fun nowAdjusted(): Date =
            Date(Tempo.now() ?: System.currentTimeMillis())
}

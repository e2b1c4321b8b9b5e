// Stand-in for the Tempo time-sync library, which no registry here serves: it has only the members
// the app calls, and no time server can be reached from here, so it never has a synced time.
package io.tempo

import android.app.Application
import io.tempo.schedulers.WorkManagerScheduler

object Tempo {

    /**
     * Does nothing: there is no time server to sync with.
     */
    fun initialize(application: Application, scheduler: WorkManagerScheduler? = null) {
    }

    /**
     * The synced time in milliseconds, always null here, so callers use the device clock.
     */
    fun now(): Long? = null
}

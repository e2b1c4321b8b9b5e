// Stand-in for the Tempo time-sync library, which no registry here serves: only the constructor
// the app calls; it schedules nothing.
package io.tempo.schedulers

class WorkManagerScheduler(val periodicIntervalMinutes: Long)

/*
 * Remembers the time values of recently seen locations; a location counts as fresh if its time is
 * held.
 */
package app.location

import android.location.Location
import java.util.concurrent.CopyOnWriteArraySet

class RecentLocationTracker(
    private val maxSize: Int = 100,
) : LocationConsumer {
    private val timestamps = CopyOnWriteArraySet<Long>()

    override fun onLocationChanged(location: Location) {
        timestamps += location.time
        trim()
    }

    override fun isFresh(location: Location): Boolean {
        return location.time in timestamps
    }

    fun trim() {
        // Keeps the newest maxSize times in insertion order, for example 101 held with maxSize 100
        // removes the oldest one.
        val ts = timestamps.toList()
        if (ts.size > maxSize) {
            timestamps -= ts - ts.takeLast(maxSize)
        }
    }
}

/*
 * Sends each location to the producer with trySend, which never suspends, and ignores the result.
 */
package app.location

import android.location.Location
import kotlinx.coroutines.channels.ProducerScope

class ResumeOnLocation(
    private val producer: ProducerScope<Location>,
) : (Location) -> Unit {
    override fun invoke(location: Location) {
        producer.trySend(location)
    }
}

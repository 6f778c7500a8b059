/*
 * Pushes each batch of locations to the producer with trySend, which never suspends, and ignores
 * its result.
 */
package app.location

import android.location.Location
import kotlinx.coroutines.channels.ProducerScope

class ResumeWithLocationList(
    private val producer: ProducerScope<List<Location>>,
) : (List<Location>) -> Unit {
    override fun invoke(locations: List<Location>) {
        producer.trySend(locations)
    }
}

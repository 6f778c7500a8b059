/*
 * Turns a flow of single locations into a flow of lists, one list per location, the same element
 * type LocationBatchFlow emits.
 */
package app.location

import android.location.Location
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocationListFlow(
    private val flow: Flow<Location>,
) : Flow<List<Location>> {
    override suspend fun collect(collector: FlowCollector<List<Location>>) {
        flow.collect(LocationListCollector(collector))
    }

    class LocationListCollector(
        private val collector: FlowCollector<List<Location>>,
    ) : FlowCollector<Location> {
        override suspend fun emit(value: Location) {
            // Nothing is buffered: each location is sent at once as a one-element list.
            collector.emit(listOf(value))
        }

    }
}

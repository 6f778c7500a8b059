/*
 * Wraps a flow of location lists and sends each list through LocationUtils.filterValid before the
 * downstream collector gets it. Each collect call collects the wrapped flow again.
 */
package app.location

import android.location.Location
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocationBatchFlow(
    private val flow: Flow<List<Location>>,
) : Flow<List<Location>> {
    override suspend fun collect(collector: FlowCollector<List<Location>>) {
        flow.collect(LocationBatchCollector(collector))
    }

    class LocationBatchCollector(
        private val collector: FlowCollector<List<Location>>,
    ) : FlowCollector<List<Location>> {
        override suspend fun emit(value: List<Location>) {
            // Each upstream list gives exactly one emission, whatever filterValid returns.
            collector.emit(LocationUtils.filterValid(value))
        }
    }
}

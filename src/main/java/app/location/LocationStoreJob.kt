/*
 * Forwards each location to the tracker that LocationTrackingManager returns for the given
 * context.
 */
package app.location

import android.content.Context
import android.location.Location

class LocationStoreJob(private val context: Context) {
    suspend operator fun invoke(location: Location) {
        LocationTrackingManager.getTracker(context).onLocationUpdate(location)
    }
}

/*
 * Calling it removes the stored callback from the source's fusedClient.
 */
package app.location

import com.google.android.gms.location.LocationCallback

class UnregisterLocationCallback(
    private val source: LocationSource,
    private val callback: LocationCallback,
) : () -> Unit {
    override fun invoke() {
        source.fusedClient.removeLocationUpdates(callback)
    }
}

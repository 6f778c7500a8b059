/*
 * Calling it removes the stored listener through the source's providerManager.
 */
package app.location

import android.location.LocationListener

class UnregisterLocationListener(
    private val source: LocationSource,
    private val listener: LocationListener,
) : () -> Unit {
    override fun invoke() {
        source.providerManager.removeListener(listener)
    }
}

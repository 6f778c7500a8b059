package app.location

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.Job

/**
 * Builds the SDK's one tracker for the app and starts it. Without server settings (see ApiConfig)
 * the tracker is the inert LocationSourceImpl.
 */
object LocationTrackingManager : Cancelable {
    @Volatile
    private var tracker: LocationTracker? = null
    private var job: Job? = null

    @JvmStatic
    fun getTracker(context: Context): LocationTracker =
        tracker ?: synchronized(this) {
            tracker ?: create(context.applicationContext).also {
                tracker = it
                GeoTruthManager.setInstance(it)
            }
        }

    /**
     * Starts tracking; the returned job runs until cancelled. While it runs, further calls return
     * it rather than starting another.
     */
    @JvmStatic
    fun start(context: Context): Job = synchronized(this) {
        job?.takeIf { it.isActive } ?: getTracker(context).launch(this).also { job = it }
    }

    private fun create(context: Context): LocationTracker {
        val config = ApiConfig.fromSettings(context)
            ?: return LocationSourceImpl("geo-truth server settings are not set")
        return GeoTruthManager(
            context,
            ApiClient(config),
            LocationSource(
                fusedClient(context),
                AndroidLocationProvider(SystemServices.getLocationManager(context))
            ),
            ConnectivityNetworkMonitor(SystemServices.getConnectivityManager(context))
        )
    }

    /** The fused client where Google Play services can serve it, else the platform's providers. */
    private fun fusedClient(context: Context): FusedLocationClient {
        val available = runCatching {
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        }.getOrDefault(false)
        return if (available) FusedLocationWrapper(context) else FusedLocationClientStub()
    }

    /** Forgets the tracker, so the next getTracker builds one from the current settings. */
    @JvmStatic
    fun reset() {
        synchronized(this) { job?.cancel() }
        job = null
        tracker = null
        GeoTruthManager.setInstance(null)
    }
}

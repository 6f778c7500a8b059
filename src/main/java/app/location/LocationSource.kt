/*
 * Wraps a fused location client and a platform provider manager behind one coroutine API, and
 * takes the platform path whenever the fused client is a stub. One-shot reads first try cached or
 * last-known fixes that pass a freshness check, then ask for a live fix from the fused client or
 * from a provider picked by priority. Continuous updates arrive through callback flows registered
 * on one lazily started handler-thread looper. Each fix that passes through a read or a flow is
 * offered to a volatile cache that keeps only the newest valid one.
 */
package app.location

import android.app.PendingIntent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.CancellationSignal
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.Priority
import app.location.BuildChecks.isROrLater
import app.location.BuildChecks.isSOrLater
import app.location.LocationUtils.locationCallback
import app.location.LocationUtils.locationListener
import com.google.android.gms.tasks.CancellationTokenSource
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.tasks.asDeferred
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull

class LocationSource(
    val fusedClient: FusedLocationClient,
    val providerManager: LocationService
) : CoroutineLocationClient {
    // Cache the most recent fix so repeat checks can short-circuit before hitting hardware providers.
    @Volatile private var lastLocation: Location? = null
    /**
     * Set once at construction; every branch choosing between the fused and the platform path
     * reads this flag.
     */
    private val isLegacyClient = fusedClient is FusedLocationClientStub
    private val handler by lazy { ExceptionFilterFactory() }
    /**
     * Lazy, so the handler thread starts only when a flow first registers; listener and callback
     * flows both deliver on this one looper.
     */
    private val looper: Looper by lazy { startHandlerThread(ShouldSuppressFunction(handler)).looper }
    /**
     * Only the getCurrentLocation path for platform R and later uses this executor.
     */
    private val executor: ExecutorService by lazy { SingleThreadExecutorFactory() }

    fun getAvailableLocations(): List<Location> {
        // Last known fix of every provider plus "fused", skipping providers that fail or have none.
        return runCatching {
            // distinct() keeps "fused" from being queried twice when the manager already lists it.
            // Each lookup has its own runCatching, so one failing provider drops only its own fix,
            // while a failing getProviders yields an empty list.
            val providers = (providerManager.getProviders().orEmpty() + "fused").distinct()
            providers.mapNotNull { runCatching { providerManager.getLastKnownLocation(it) }.getOrNull() }
        }.getOrNull().orEmpty().let { LocationUtils.filterValid(it) }
    }

    override fun removeLocationUpdates(intent: PendingIntent): Deferred<Void?> {
        // Platform provider updates are dropped too; a failure there is ignored.
        runCatching { providerManager.removePendingUpdates(intent) }
        return fusedClient.removeLocationUpdates(intent).asDeferred()
    }

    override fun locationFlow(request: LocationRequestConfig): Flow<List<Location>> {
        // Legacy clients read a platform provider, others get batched fused callbacks.
        val source: Flow<List<Location>> = if (isLegacyClient) {
            LocationListFlow(
                locationFlowFor(
                    getProviderFor(request.priority),
                    request.intervalMillis,
                    request.minDisplacement
                )
            )
        } else {
            locationCallbackFlow(request)
        }
        // Each batch updates the cached best fix before the collector receives it.
        return LocationBatchFlow(source).onEach { locations -> updateBestLocation(locations) }
    }

    fun locationFlowFor(
        provider: String?,
        minTimeMs: Long,
        minDistanceM: Float
    ): Flow<Location> = if (provider == null) {
        // With no provider this flow completes without emitting, so firstOrNull on it returns
        // null.
        emptyFlow()
    } else {
        callbackFlow {
            val listener: LocationListener = locationListener(ResumeOnLocation(this))
            // A failed registration closes the flow with that exception instead of throwing out of
            // the builder.
            runCatching {
                providerManager.requestUpdates(
                    provider,
                    minTimeMs,
                    minDistanceM,
                    listener,
                    looper
                )
            }.onFailure { e -> close(e) }
            // Reached whether or not registration succeeded, handing the listener to the close
            // hook.
            runSafely(this, onClose = UnregisterLocationListener(this@LocationSource, listener))
        }
    }

    suspend fun getCurrentLocation(priority: Int, expiresMillis: Long?): Location? {
        val location = if (isLegacyClient) {
            getCurrentLocationFallback(priority)
        } else {
            getLocationOnce(priority, expiresMillis)
        }
        // On the legacy path the fallback has already offered this fix, but a second offer changes
        // nothing because only a strictly newer time replaces the cache. The cache keeps the raw
        // fix; callers get the normalized copy.
        addLocation(location)
        return location?.normalized()
    }

    override fun requestLocationUpdates(
        req: LocationRequestConfig,
        intent: PendingIntent,
        removeExisting: Boolean
    ): Deferred<Void?> {
        // The legacy path ignores removeExisting and picks the provider by priority. Errors from
        // requestPendingUpdates are thrown here, not reported through the returned deferred, which
        // is already complete.
        if (isLegacyClient) {
            requestProviderUpdates(req, intent, null)
            return CompletableDeferred<Void?>(null)
        }
        // With removeExisting the platform provider updates for the same intent are dropped before
        // the fused request; a failure there is ignored.
        if (removeExisting) {
            runCatching { providerManager.removePendingUpdates(intent) }
        }
        return fusedClient.requestLocationUpdates(req, intent).asDeferred()
    }

    suspend fun getCurrentLocationFallback(priority: Int): Location? {
        // No enabled provider for this priority means null without any request.
        val provider = getProviderFor(priority) ?: return null
        val deferred = CompletableDeferred<Location?>()
        val cancellationSignal = CancellationSignal().apply {
            // If the signal is cancelled, the waiting coroutine resumes with null instead of
            // staying suspended.
            setOnCancelListener { deferred.complete(null) }
        }
        if (isROrLater()) {
            providerManager.getCurrentLocation(
                provider,
                cancellationSignal,
                executor
            ) { deferred.complete(it) }
        } else {
            // Older platforms: take the first update of a one-off provider flow.
            deferred.complete(locationFlowFor(provider, 0L, 0f).firstOrNull())
        }
        // Only the first complete() takes effect, so a late callback after a cancel is dropped.
        val location = deferred.await()
        addLocation(location)
        return location
    }

    override suspend fun awaitCurrentLocation(
        maxAgeMs: Long,
        priority: Int,
        timeoutMs: Long
    ): Location? =
        withTimeoutOrNull(timeoutMs) {
            try {
                // A fresh enough cached or last-known fix wins; otherwise a live fix is requested,
                // with maxAgeMs passed on as its expiry. A SecurityException, such as one for a
                // missing permission, becomes null, and the whole chain is bounded by timeoutMs,
                // so a fix that takes 7000 ms under a 5000 ms timeout also gives null.
                getLastOrNewLocation(maxAgeMs) ?: getCurrentLocation(priority, maxAgeMs)
            } catch (e: SecurityException) {
                null
            }
        }

    /**
     * getLastOrNewLocation passes its maxAgeMs here as this timeout.
     */
    suspend fun getLastKnownLocation(timeoutMs: Long): Location? =
        fusedClient.lastLocation.awaitWithTimeout(timeoutMs)

    /**
     * Providers are tried in order of preference and the first enabled one wins. For example, high
     * accuracy with fused disabled and GPS enabled gives GPS, and any unlisted priority gives
     * null.
     */
    fun getProviderFor(priority: Int): String? = when (priority) {
        Priority.PRIORITY_HIGH_ACCURACY ->
            when {
                providerManager.isProviderEnabled(LocationManager.FUSED_PROVIDER) ->
                    LocationManager.FUSED_PROVIDER

                providerManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ->
                    LocationManager.GPS_PROVIDER

                providerManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ->
                    LocationManager.NETWORK_PROVIDER

                providerManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) ->
                    LocationManager.PASSIVE_PROVIDER

                else -> null
            }

        Priority.PRIORITY_BALANCED_POWER_ACCURACY,
        Priority.PRIORITY_LOW_POWER -> when {
            providerManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ->
                LocationManager.NETWORK_PROVIDER

            providerManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) ->
                LocationManager.PASSIVE_PROVIDER

            else -> null
        }

        Priority.PRIORITY_PASSIVE -> if (
            providerManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)
        ) {
            LocationManager.PASSIVE_PROVIDER
        } else {
            null
        }

        else -> null
    }

    /**
     * Only priority and expiry vary; the other positional values are fixed.
     */
    fun createRequest(priority: Int, expiresMillis: Long?): LocationRequestConfig =
        LocationRequestConfig(0L, 0f, priority, 0L, 0L, 1, expiresMillis)

    fun addLocation(location: Location?) {
        if (location != null) {
            updateBestLocation(listOf(location))
        }
    }

    fun updateBestLocation(locations: List<Location>) {
        // The newest fix in the batch is the only candidate; an empty batch leaves the cache
        // untouched.
        val candidate = locations.maxByOrNull { it.time } ?: return
        val currentBest = lastLocation
        // The first fix is accepted even if invalid; after that a fix must be strictly newer and
        // valid. With a cached time of 1000, a candidate at 900 is dropped and a valid one at 1200
        // replaces it.
        if (currentBest == null || (candidate.time > currentBest.time && LocationUtils.isValid(candidate))) {
            lastLocation = candidate
        }
    }

    fun requestProviderUpdates(
        req: LocationRequestConfig,
        intent: PendingIntent,
        provider: String?
    ) {
        // An explicit provider is used only if enabled; otherwise one is chosen by priority, and
        // null or blank registers nothing.
        val target = provider?.takeIf { providerManager.isProviderEnabled(it) }
            ?: getProviderFor(req.priority)
        if (target.isNullOrBlank()) return
        providerManager.requestPendingUpdates(
            target,
            req.intervalMillis,
            req.minDisplacement,
            intent
        )
    }

    fun locationCallbackFlow(request: LocationRequestConfig): Flow<List<Location>> =
        if (isLegacyClient) {
            // Legacy clients have no fused callbacks, so the flow completes empty.
            emptyFlow()
        } else {
            callbackFlow {
                // A failed registration closes the flow with its cause.
                val callback: LocationCallback = locationCallback(ResumeWithLocationList(this))
                runCatching {
                    this@LocationSource.fusedClient.requestLocationUpdatesWithLooper(
                        request,
                        callback,
                        looper
                    )
                        .await()
                }.onFailure { e -> close(e) }
                // Reached after the registration attempt either way, handing the callback to the
                // close hook.
                runSafely(this, onClose = UnregisterLocationCallback(this@LocationSource, callback))
            }
        }

    suspend fun getLocationOnce(priority: Int, expiresMillis: Long?): Location? {
        if (isLegacyClient) {
            return null
        }
        if (!isSOrLater()) {
            // Before platform S, firstOrNull stops collection after the first batch, and the
            // newest fix in that batch is returned.
            val fallback = locationCallbackFlow(createRequest(priority, expiresMillis)).firstOrNull()
            return fallback?.maxByOrNull { it.time }
        }
        return try {
            val cancellationTokenSource = CancellationTokenSource()
            // Awaiting with the token source cancels the fused request if this coroutine is
            // cancelled.
            fusedClient.getCurrentLocation(priority, cancellationTokenSource.token)
                .await(cancellationTokenSource)
        } catch (e: SecurityException) {
            null
        }
    }

    // Prefer cached fixes whenever they satisfy freshness constraints to avoid unnecessary queries.
    suspend fun getLastOrNewLocation(maxAgeMs: Long): Location? =
        lastLocation
            ?.let { LocationUtils.freshOrNull(it, maxAgeMs) }
            ?: getBestLastLocation()?.let { LocationUtils.freshOrNull(it, maxAgeMs) }?.also { bestCandidate ->
                updateBestLocation(listOf(bestCandidate))
            }
            ?.normalized()
            ?: getLastKnownLocation(maxAgeMs)?.let { LocationUtils.freshOrNull(it, maxAgeMs) }?.also { candidate ->
                updateBestLocation(listOf(candidate))
            }?.normalized()

    /**
     * Newest fix across all providers by time, or null when none has one.
     */
    fun getBestLastLocation(): Location? =
        getAvailableLocations().maxByOrNull { it.time }
}

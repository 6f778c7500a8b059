package app.location

import android.content.Context
import android.location.Location
import android.net.NetworkCapabilities
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect

/**
 * The location SDK's tracker. It fetches its settings from the server, takes fixes from the fused
 * client or the platform, looks up each fix's postal code through the geohash table and posts one
 * record per fix that the request throttle lets through. A VPN coming or going sends the last fix
 * again.
 */
class GeoTruthManager(
    private val context: Context,
    private val remote: GtApi,
    private val source: CoroutineLocationClient,
    private val network: NetworkMonitor,
    private val pending: KeyValueStore = GeoPreferences(context)
) : LocationTracker {
    private val cache: LocationConsumer = RecentLocationTracker()

    @Volatile
    private var state: RuntimeSettings = pending.getSession() ?: RuntimeSettings.DEFAULT.get()

    @Volatile
    private var lastFix: Location? = null

    @Volatile
    private var lastLevel: Level? = null
    private var monitor: NetworkStateMonitor2? = null

    override fun getState(): RuntimeSettings = state

    /**
     * Starts tracking in the SDK's scope: start, then every batch of location updates.
     */
    override fun launch(launcher: Cancelable): Job = defaults.launch {
        start()
        source.locationFlow(state.requestConfig()).collect { locations ->
            locations.maxByOrNull { it.time }?.let { onLocationUpdate(it) }
        }
    }

    /**
     * Refreshes the settings, watches the network and sends the current fix.
     */
    override suspend fun start() {
        refresh()
        if (state.maxGeohashAge != null) {
            pending.getDatabase().getDao().deleteOlderThan(System.currentTimeMillis() - state.maxGeohashAge!!)
        }
        watchNetwork()
        val location = source.awaitCurrentLocation(
            state.lastKnownLocationInfoMaxAge ?: state.maxAgeMillis,
            state.lrPriority ?: com.google.android.gms.location.Priority.PRIORITY_BALANCED_POWER_ACCURACY,
            state.locationInfoTimeout ?: 30_000L
        )
        if (location != null) onLocationUpdate(location)
    }

    override suspend fun stop() {
        monitor?.let { network.unregisterCallback(it) }
        monitor = null
    }

    /**
     * Downloads the settings when the stored ones are due for a refresh.
     */
    override suspend fun refresh() {
        if (!RequestThrottle(state, pending).canRefresh()) return
        val result = remote.fetchSettings() as? ApiResult.ApiSuccess ?: return
        val fetched = result.body?.let { SettingsJson.fromJson(it) } ?: return
        val settings = fetched.copy(lastDownloadedAt = System.currentTimeMillis())
        pending.putSession(settings)
        state = settings
    }

    override suspend fun onLocationUpdate(location: Location) {
        // A fix already handled is not sent twice.
        if (cache.isFresh(location)) return
        cache.onLocationChanged(location)
        submit(location, Priority.NormalPriority)
    }

    /**
     * Posts the record for a fix; true when the server took it.
     */
    suspend fun submit(location: Location, priority: Priority): Boolean {
        if (state.isEnabled == false || pending.getBoolean2() == false) return false
        if (!LocationUtils.isValid(location)) return false
        lastFix = location
        val throttle = RequestThrottle(state, pending)
        val syncState = syncState()
        throttle.canRunNow()
        if (!throttle.shouldRequest(priority, syncState)) return false
        val lookup = LocationLookup(
            state.geohashApiInterval ?: 60_000L,
            state.maxGeohashAge ?: 30 * 86_400_000L,
            state.maxHorizontalAccuracyGh ?: 1000f,
            pending,
            remote
        )
        val postalCode = lookup.resolveAddress(location)
        val level = currentLevel()
        val request = GtRequest(
            LocationUtils.roundedLatitude(location),
            LocationUtils.roundedLongitude(location),
            level.rank,
            syncState.value,
            postalCode,
            context.packageName
        )
        if (remote.submitGt(request, null) !is ApiResult.ApiSuccess) return false
        val now = System.currentTimeMillis()
        pending.putLongFor(now, priority)
        pending.putValue(SettingValue(postalCode, now))
        throttle.resetWindow()
        lastLevel = level
        return true
    }

    /** Wi-Fi is idle, cellular synced, another transport syncing, no network failed. */
    fun syncState(): SyncState {
        val flags = network.getCapabilities(network.getActiveNetwork()) ?: return SyncState.FailedState
        return when {
            flags.first -> SyncState.IdleState
            flags.second -> SyncState.SyncedState
            else -> SyncState.SyncingState
        }
    }

    /** A VPN is high, no VPN low, unknown mid. */
    fun currentLevel(): Level {
        val flags = network.getCapabilities(network.getActiveNetwork()) ?: return Level.MidLevel
        return if (flags.third) Level.HighLevel else Level.LowLevel
    }

    /**
     * Watches VPN networks; when the VPN level changes the last fix is sent again.
     */
    fun watchNetwork() {
        if (monitor != null) return
        val watcher = object : NetworkStateMonitor2() {
            override fun onNetworkAvailable(idle: UiState.Idle) = onNetworkChange()

            override fun onNetworkLost(active: UiState.Active) = onNetworkChange()
        }
        network.registerCallback(
            network.buildRequest(
                NetworkCapabilities.TRANSPORT_VPN,
                NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN
            ),
            watcher
        )
        monitor = watcher
    }

    fun onNetworkChange() {
        val fix = lastFix ?: return
        if (lastLevel == currentLevel()) return
        defaults.launch { submit(fix, Priority.HighPriority) }
    }

    companion object {
        @Volatile
        private var instance: LocationTracker? = null

        /** The tracker the app started; throws while none is. */
        fun getInstance(): LocationTracker = instance ?: throw StateFailure()

        internal fun setInstance(tracker: LocationTracker?) {
            instance = tracker
        }
    }
}

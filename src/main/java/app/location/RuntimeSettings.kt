package app.location

import java.util.function.Supplier

/**
 * The settings served at anon/gt-settings (see SettingsJson for their keys). Every field may be
 * missing; the derived values below then fall back to the SDK's defaults. Times are milliseconds.
 */
data class RuntimeSettings(
    val timeElapsedInterval: Long? = null,
    val fetchSettingsInterval: Long? = null,
    val sendVpnChangeConstraint: Long? = null,
    val sendLocationChangeConstraint: Long? = null,
    val sendTimeElapsedWifiConstraint: Long? = null,
    val sendTimeElapsedCellConstraint: Long? = null,
    val locationMaxAge: Long? = null,
    val lrInterval: Long? = null,
    val lrPriority: Int? = null,
    val lrSmallestDisplacement: Float? = null,
    val locationInfoTimeout: Long? = null,
    val lastDownloadedAt: Long? = null,
    val useFlpAndAlm: Boolean? = null,
    val lastKnownLocationInfoMaxAge: Long? = null,
    val isEnabled: Boolean? = null,
    val maxGeohashAge: Long? = null,
    val geohashApiInterval: Long? = null,
    val maxHorizontalAccuracyLoc: Float? = null,
    val maxHorizontalAccuracyGh: Float? = null,
    val lrFastestInterval: Long? = null,
    val maxGeohashTableSizeInBytes: Long? = null,
    val wifiSendRatio: Int? = null
) : IntHashHelper {
    /** A fix less accurate than this (metres) is not used. */
    val accuracyThreshold: Float get() = maxHorizontalAccuracyLoc ?: 1000f

    /** A fix older than this is not used. */
    val maxAgeMillis: Long get() = locationMaxAge ?: 180_000L

    /** On Wi-Fi one fix in this many is sent. */
    val maxRequestsPerWindow: Int get() = wifiSendRatio ?: 1

    val lowPriorityIntervalMillis: Long get() = timeElapsedInterval ?: HOUR
    val normalPriorityIntervalMillis: Long get() = sendLocationChangeConstraint ?: 15 * MINUTE
    val highPriorityIntervalMillis: Long get() = sendVpnChangeConstraint ?: 15 * MINUTE
    val criticalPriorityIntervalMillis: Long get() = sendTimeElapsedCellConstraint ?: HOUR

    /** When these settings were downloaded, 0 for the defaults. */
    val lastRefreshMillis: Long get() = lastDownloadedAt ?: 0L
    val minRefreshIntervalMillis: Long get() = fetchSettingsInterval ?: DAY

    /** The request for location updates these settings describe. */
    fun requestConfig(): LocationRequestConfig = LocationRequestConfig(
        lrInterval ?: 15 * MINUTE,
        lrSmallestDisplacement ?: 100f,
        lrPriority ?: com.google.android.gms.location.Priority.PRIORITY_BALANCED_POWER_ACCURACY,
        lrFastestInterval ?: MINUTE,
        0L,
        null,
        null
    )

    companion object {
        private const val MINUTE = 60_000L
        private const val HOUR = 60 * MINUTE
        private const val DAY = 24 * HOUR

        /** Settings before any download. */
        @JvmField
        val DEFAULT: Supplier<RuntimeSettings> = Supplier { RuntimeSettings() }
    }
}

package app.telemetry

import app.status.Priority

/**
 * Data usage cap for the SDK. Kilobytes and days default to 0.
 */
data class SdkDataUsageLimits(
    val kilobytes: Long = 0,
    val days: Long = 0,
    val appStatusMode: Priority = DefaultValues.defaultAppStatus()
)

/*
 * Groups kilobytes, days and an app status mode; numeric fields default to zero.
 */
package app.telemetry

data class SdkDataUsageLimits(
    val kilobytes: Long = 0,
    val days: Long = 0,
    val appStatusMode: Int = DataUsageTracker.USAGE_ANY
)

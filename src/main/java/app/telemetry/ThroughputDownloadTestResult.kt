/*
 * Holds one download test's measurements. -1 marks unset sizes, status and timings, 0.0 marks
 * unset speeds, and null marks absent strings and sample lists.
 */
package app.telemetry

data class ThroughputDownloadTestResult(
    val speed: Double = 0.0,
    val throughputAverage: Double = 0.0,
    val testServer: String? = null,
    val testSize: Long = -1L,
    val tpStatus: Int = -1,
    val dnsLookupTime: Int = -1,
    val ttfa: Int = -1,
    val ttfb: Int = -1,
    val diagnosticAws: String? = null,
    val awsEdgeLocationDownload: String? = null,
    val awsXCacheDownload: String? = null,
    val samplingTimes: List<Long>? = null,
    val samplingCumulativeBytes: List<Long>? = null
)

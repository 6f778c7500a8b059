package app.telemetry

/**
 * What one download measures while it runs: its status, the size and streams asked, the server,
 * the timings, the speeds (kbps) and the samples (ms since the first byte, cumulative bytes).
 */
class TestMetrics(
    @JvmField var tpStatus: Int,
    @JvmField val testSize: Long,
    @JvmField val streams: Int
) {
    @JvmField var serverName: String? = null
    @JvmField var serverHost: String? = null
    @JvmField var serverIp: String? = null
    @JvmField var speed: Double = 0.0
    @JvmField var throughputAverage: Double = 0.0
    @JvmField var dnsLookupTime: Int = -1
    @JvmField var ttfa: Int = -1
    @JvmField var ttfb: Int = -1
    @JvmField var diagnosticAws: String? = null
    @JvmField var awsEdgeLocationDownload: String? = null
    @JvmField var awsXCacheDownload: String? = null
    @JvmField var samplingTimes: List<Long>? = null
    @JvmField var samplingCumulativeBytes: List<Long>? = null
}

/*
 * Every field has a default, and @JvmOverloads lets Java callers pass only a leading subset of
 * them. Unset numbers default to -1, while unset strings and sample lists default to null.
 */
package app.telemetry

/**
 * Upload measurement results.
 */
data class ThroughputUploadTestResult @JvmOverloads constructor(
    val speed: Double = 0.0,
    val throughputAverage: Double = 0.0,
    val testServer: String? = null,
    val testServerTimestamp: Long = NO_TIMESTAMP,
    val testSize: Long = NO_VALUE.toLong(),
    val testStatus: Int = NO_VALUE,
    val dnsLookupTime: Int = NO_VALUE,
    val ttfa: Int = NO_VALUE,
    val awsDiagnostic: String? = null,
    val awsEdgeLocation: String? = null,
    val samplingTimes: List<Long>? = null,
    val samplingCumulativeBytes: List<Long>? = null
) {
    companion object {
        private const val NO_TIMESTAMP = -1L
        /**
         * Marks size, status, DNS lookup time and ttfa as not measured.
         */
        private const val NO_VALUE = -1
    }
}

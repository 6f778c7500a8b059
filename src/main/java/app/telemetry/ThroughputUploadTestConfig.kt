package app.telemetry

/**
 * One upload test item of the throughput settings: the upload sink's URL and HTTP method, the
 * timeout, the range of the URL's suffix, the sampling rate, the size and the probability.
 */
data class ThroughputUploadTestConfig(
    val url: String,
    val httpMethod: String,
    val timeoutMs: Long?,
    val urlSuffixRange: Int,
    val monitorCollectionRateMs: Long?,
    val testSize: TestSizeProfile,
    val probability: Int?
)

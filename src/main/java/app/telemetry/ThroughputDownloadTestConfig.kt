package app.telemetry

import java.net.URI

/**
 * One download test item of the throughput settings: the URL of the download source, the test's
 * timeout and sampling rate, its size and the probability with which it is drawn.
 */
data class ThroughputDownloadTestConfig(
    val url: String,
    val timeoutMs: Long?,
    val monitorCollectionRateMs: Long?,
    val testSize: TestSizeProfile,
    val probability: Int?
) {
    /** The size of the test, as the job reads it. */
    val type: TestSizeProfile get() = testSize

    /** The download source's host (with its port, if the URL gives one). */
    val host: String get() = URI(url).authority ?: ""

    /** The server's name: its host. */
    val name: String get() = host
}

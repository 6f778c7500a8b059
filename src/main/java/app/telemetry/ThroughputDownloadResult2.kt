package app.telemetry

import org.json.JSONObject

/**
 * The stored result of one download throughput test: the common result fields, what the test
 * measured (speeds in kbps, the samples as lists) and the client metadata.
 */
class ThroughputDownloadResult2(
    resultId: Long,
    taskId: Long,
    taskName: String,
    timeOfResult: Long,
    dataEndpoint: String,
    jobType: String,
    @JvmField val downloadSpeed: Double,
    @JvmField val downloadSpeedTestBytesOnly: Double,
    @JvmField val testServer: String?,
    @JvmField val awsDiagnostic: String?,
    @JvmField val testSize: Long,
    @JvmField val testStatus: Int,
    @JvmField val dnsLookupTime: Int,
    @JvmField val ttfa: Int,
    @JvmField val ttfb: Int,
    @JvmField val awsEdgeLocation: String?,
    @JvmField val awsXCache: String?,
    @JvmField val times: String?,
    @JvmField val cumulativeBytes: String?,
    @JvmField val events: String?,
    @JvmField val metadata: String? = null
) : CommonJobResult(resultId, taskId, taskName, jobType, dataEndpoint, timeOfResult) {
    override fun writeTo(json: JSONObject) {
        json.put("THROUGHPUT_DOWNLOAD_SPEED", downloadSpeed)
        json.put("THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY", downloadSpeedTestBytesOnly)
        json.putOpt("THROUGHPUT_DOWNLOAD_TEST_SERVER", testServer)
        json.putOpt("THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC", awsDiagnostic)
        json.put("THROUGHPUT_DOWNLOAD_TEST_SIZE", testSize)
        json.put("THROUGHPUT_DOWNLOAD_TEST_STATUS", testStatus)
        json.put("THROUGHPUT_DOWNLOAD_DNS_LOOKUP_TIME", dnsLookupTime)
        json.put("THROUGHPUT_DOWNLOAD_TTFA", ttfa)
        json.put("THROUGHPUT_DOWNLOAD_TTFB", ttfb)
        json.putOpt("THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION", awsEdgeLocation)
        json.putOpt("THROUGHPUT_DOWNLOAD_AWS_X_CACHE", awsXCache)
        json.putOpt("THROUGHPUT_DOWNLOAD_TIMES", times)
        json.putOpt("THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES", cumulativeBytes)
        json.putOpt("THROUGHPUT_DOWNLOAD_EVENTS", events)
        json.putOpt("CLIENT_METADATA", metadata)
    }
}

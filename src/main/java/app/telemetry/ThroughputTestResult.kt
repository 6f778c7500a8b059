package app.telemetry

/**
 * The outcome of one UDP server-response test; latencies and jitter in milliseconds. The defaults
 * are the result of a test that did not run (speeds and timings -1, status NOT_PERFORMED).
 */
data class ThroughputTestResult(
    val packetLoss: Double = -1.0,
    val jitter: Double = -1.0,
    val medianLatency: Double = -1.0,
    val maxLatency: Double = -1.0,
    val minLatency: Double = -1.0,
    val averageLatency: Double = -1.0,
    val packetsSent: Int = -1,
    val duplicatePackets: Int = -1,
    val receiveDuration: Long = -1L,
    val packetsReceived: Int = -1,
    val sendDuration: Long = -1L,
    val hosts: String? = null,
    val packetCount: Int = -1,
    val packetSize: Int = -1,
    val packetInterval: Long = -1L,
    val status: Int = ErrorCode.NOT_PERFORMED.code,
    val dnsLookupTime: Int = -1,
    val sendLog: String? = null,
    val receiveLog: String? = null,
    val errorLog: String? = null
)

package app.telemetry

/**
 * One server-response run being measured: the packet train asked for, the host, and what the
 * run found (latencies and jitter in ms, durations in ms, logs of the send and receive times).
 */
class ServerResponseMeasurement(
    @JvmField val packetCount: Int,
    @JvmField val packetSize: Int,
    @JvmField val packetInterval: Long,
    @JvmField val hostName: String,
    @JvmField var status: Int
) {
    @JvmField var hostAddress: String? = null
    @JvmField var dnsLookupTime: Int = -1
    @JvmField var packetLoss: Double = -1.0
    @JvmField var jitter: Double = -1.0
    @JvmField var medianLatency: Double = -1.0
    @JvmField var maxLatency: Double = -1.0
    @JvmField var minLatency: Double = -1.0
    @JvmField var averageLatency: Double = -1.0
    @JvmField var packetsSent: Int = -1
    @JvmField var duplicatePackets: Int = -1
    @JvmField var packetsReceived: Int = -1
    @JvmField var receiveDuration: Long = -1L
    @JvmField var sendDuration: Long = -1L
    @JvmField var sendLog: String? = null
    @JvmField var receiveLog: String? = null
    @JvmField var errorLog: String? = null
    @JvmField var succeeded: Boolean = false

    /**
     * Keeps the raw timings: the send start, each packet's arrival (microseconds after the send
     * start, 0 for a packet not received) and how many copies of it came back.
     */
    fun recordTimings(sendState: LongArray, receiveTimes: LongArray, receiveData: IntArray?) {
        val start = sendState[0]
        sendLog = sendState.joinToString(",")
        receiveLog = receiveTimes.indices.joinToString(",") { i ->
            val arrival = if (receiveTimes[i] > 0L) receiveTimes[i] - start else 0L
            "$arrival:${receiveData?.getOrNull(i) ?: 0}"
        }
    }
}

package app.telemetry

import org.json.JSONObject

/**
 * The stored result of one UDP server-response test: the common result fields, what the test
 * measured and the client metadata.
 */
class ServerResponseResult(
    resultId: Long,
    taskId: Long,
    taskName: String,
    timeOfResult: Long,
    dataEndpoint: String,
    jobType: String,
    @JvmField val packetLoss: Double,
    @JvmField val jitter: Double,
    @JvmField val medianLatency: Double,
    @JvmField val maxLatency: Double,
    @JvmField val minLatency: Double,
    @JvmField val averageLatency: Double,
    @JvmField val packetsSent: Int,
    @JvmField val duplicatePackets: Int,
    @JvmField val receiveDuration: Long,
    @JvmField val packetsReceived: Int,
    @JvmField val sendDuration: Long,
    @JvmField val hosts: String?,
    @JvmField val packetCount: Int,
    @JvmField val packetSize: Int,
    @JvmField val packetInterval: Long,
    @JvmField val status: Int,
    @JvmField val dnsLookupTime: Int,
    @JvmField val sendLog: String?,
    @JvmField val receiveLog: String?,
    @JvmField val errorLog: String?,
    @JvmField val metadata: String?
) : CommonJobResult(resultId, taskId, taskName, jobType, dataEndpoint, timeOfResult) {
    override fun writeTo(json: JSONObject) {
        json.put("SR_PACKET_LOSS", packetLoss)
        json.put("SR_JITTER", jitter)
        json.put("SR_MEDIAN_LATENCY", medianLatency)
        json.put("SR_MAX_LATENCY", maxLatency)
        json.put("SR_MIN_LATENCY", minLatency)
        json.put("SR_AVERAGE_LATENCY", averageLatency)
        json.put("SR_PACKETS_SENT", packetsSent)
        json.put("SR_DUPLICATE_PACKETS", duplicatePackets)
        json.put("SR_RECEIVE_DURATION", receiveDuration)
        json.put("SR_PACKETS_RECEIVED", packetsReceived)
        json.put("SR_SEND_DURATION", sendDuration)
        json.put("SR_TEST_SERVER", hosts)
        json.put("SR_PACKET_COUNT", packetCount)
        json.put("SR_PACKET_SIZE", packetSize)
        json.put("SR_PACKET_INTERVAL", packetInterval)
        json.put("SR_STATUS", status)
        json.put("SR_DNS_LOOKUP_TIME", dnsLookupTime)
        json.put("SR_SEND_LOG", sendLog)
        json.put("SR_RECEIVE_LOG", receiveLog)
        json.put("SR_ERROR_LOG", errorLog)
        json.put("CLIENT_METADATA", metadata)
    }
}

/*
 * Carries the result of one ICMP test with optional traceroute data: test settings, server,
 * latency figures, packet and byte counts, and traceroute status and configuration.
 */
package app.telemetry

/**
 * Every field defaults to null except testStatus, which defaults to 2; latencyMax and latencyMin
 * are var, so they can change after construction, and equals and hashCode then use the new values.
 */
data class IcmpTestResult(
    val testCount: Int? = null,
    val testSize: Int? = null,
    val testInterval: Int? = null,
    val testArguments: String? = null,
    val testStatus: Int = 2,
    val testServer: String? = null,
    var latencyMax: Double? = null,
    var latencyMin: Double? = null,
    val latencyAverage: Double? = null,
    val packetSent: Int? = null,
    val packetLost: Int? = null,
    val packetLostPercentage: Double? = null,
    val bytesSent: Int? = null,
    val tracerouteStatus: Int? = null,
    val tracerouteNodeInfo: String? = null,
    val tracerouteTtl: Int? = null,
    val tracerouteConfigPacketDelay: Int? = null,
    val tracerouteConfigPacketCount: Int? = null,
    val tracerouteConfigMaxHopCount: Int? = null,
    val tracerouteConfigMaxNodeTimeout: Int? = null,
    val tracerouteConfigIpMaskCount: Int? = null
)

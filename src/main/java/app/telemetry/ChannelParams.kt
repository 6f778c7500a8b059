package app.telemetry

/**
 * Settings of one UDP packet train: packets per round and rounds, the window of packets in flight,
 * the packet size in bytes, the target send rate, the echoes asked of the server per packet and
 * how long echoes are awaited after the last send (ms).
 */
data class ChannelParams(
    val packetCount: Int,
    val rounds: Int,
    val windowSize: Int,
    val packetSize: Int,
    val targetSendRateKbps: Int,
    val echoFactor: Int,
    val echoWaitMs: Long
) {
    /**
     * The gap between sends that keeps to the target rate: 100 bytes at 800 kbps is 1000 us.
     */
    fun sendIntervalMicros(): Long =
        if (targetSendRateKbps <= 0) 0L else packetSize * 8L * 1000L / targetSendRateKbps
}

package app.telemetry

/**
 * Settings of the UDP server-response test: the servers to pick the nearest from, the host used
 * when none can be picked, the servers' UDP port, and the packet train (count, size in bytes,
 * interval and whole test duration in milliseconds).
 */
class ServerResponseConfig(
    @JvmField val servers: List<ServerResponseTestServer>? = null,
    @JvmField val defaultHost: String = "127.0.0.1",
    @JvmField val port: Int = 0,
    @JvmField val packetCount: Int = 20,
    @JvmField val packetSize: Int = 64,
    @JvmField val packetInterval: Long = 50L,
    @JvmField val testDuration: Long = 5000L
)

package app.telemetry

import java.util.concurrent.ThreadFactory

/**
 * What one server-response run works with: its settings, the location session that gives the last
 * known location, and the threads; the listener hears the result.
 */
class ServerTestRunner(
    @JvmField val config: ServerResponseConfig,
    @JvmField val sessionController: SessionController,
    @JvmField val threadRegistry: ThreadTracker,
    @JvmField val threadFactory: ThreadFactory
) {
    @JvmField var listener: ThroughputTestListener? = null

    init {
        UdpLatencyTest.port = config.port
    }
}

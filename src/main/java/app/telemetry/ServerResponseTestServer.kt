package app.telemetry

/**
 * A test server name with its coordinates, kept exactly as received.
 */
data class ServerResponseTestServer(
    val latitude: Double,
    val longitude: Double,
    val server: String
)

/*
 * Holds a test server's name together with its latitude and longitude.
 */
package app.telemetry

data class ServerResponseTestServer(
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    @JvmField val server: String
)

/*
 * Pairs a test server's endpoint with its name.
 */
package app.telemetry

data class TestServer(
    val endpoint: String,
    val name: String
)

package app.telemetry

/**
 * The outcome of one HTTP HEAD latency request: the URL, the Location header the server sent, the
 * request's name, the response code, the connect time in ms, the error message if it failed, and
 * the connection and test timeouts it ran with.
 */
data class TestResult(
    val url: String,
    val location: String?,
    val name: String,
    val responseCode: Int,
    val time: Long,
    val error: String?,
    val connectTimeout: Long,
    val timeout: Long
)

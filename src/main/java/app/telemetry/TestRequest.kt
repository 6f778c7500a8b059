package app.telemetry

/**
 * One HTTP HEAD latency request: the URL to time, its name, the whole test's timeout and the
 * connection timeout (both in ms), and whether redirects are followed.
 */
data class TestRequest(
    val url: String,
    val name: String,
    val timeout: Int,
    val connectTimeout: Int,
    val followRedirects: Boolean
)

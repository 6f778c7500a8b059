package app.telemetry

import org.json.JSONObject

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
) {
    /**
     * One request's entry in the report's latency list; the location and error are left out when
     * unknown.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("url", url)
        location?.let { json.put("location", it) }
        json.put("name", name)
        json.put("response_code", responseCode)
        json.put("time", time)
        error?.let { json.put("error", it) }
        json.put("connect_timeout", connectTimeout)
        json.put("timeout", timeout)
        return json
    }
}

/*
 * Holds an optional HTTP response code and headers, each header name mapped to its values; both
 * default to null.
 */
package app.telemetry

data class ConnectionDetail(
    val responseCode: Int? = null,
    val headers: Map<String, List<String>>? = null
)

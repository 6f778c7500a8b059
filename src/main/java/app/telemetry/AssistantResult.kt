/*
 * Serializes one assistant result to JSON, including the intent URI only when it is present.
 */
package app.telemetry

import org.json.JSONObject

data class AssistantResult(
    private val priority: Int,
    private val resultCode: Int,
    private val androidIntentUri: String?
) {
    fun toJson() = JSONObject().apply {
        put("priority", priority)
        put("result_code", resultCode)
        // When the URI is null the key is left out entirely, rather than written as a JSON null.
        androidIntentUri?.let { put("android_intent_uri", it) }
    }
}

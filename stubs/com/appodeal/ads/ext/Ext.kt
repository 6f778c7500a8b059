// Stand-in for the ad SDK (not served here): its logging and JSON helpers.
package com.appodeal.ads.ext

import android.util.Log
import org.json.JSONObject

fun logInternal(tag: String, message: String) {
    Log.d("Appodeal", "[$tag] $message")
}

class JsonObjectBuilder(val jsonObject: JSONObject = JSONObject()) {
    fun hasValue(key: String, value: Any?) {
        jsonObject.put(key, value)
    }
}

fun jsonObject(build: JsonObjectBuilder.() -> Unit): JSONObject = JsonObjectBuilder().apply(build).jsonObject

// Stand-in for the ad SDK (not served here): its event log.
package com.appodeal.ads.utils

object Log {
    @JvmStatic
    fun log(tag: String, event: String, message: String) {
        android.util.Log.d("Appodeal", "[$tag] $event: $message")
    }
}

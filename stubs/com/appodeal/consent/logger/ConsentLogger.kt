// Stand-in for the ad SDK's consent module (not served here): its log.
package com.appodeal.consent.logger

import android.util.Log

internal object ConsentLogger {
    fun log(message: String, error: Throwable? = null) {
        Log.d("ConsentManager", message, error)
    }
}

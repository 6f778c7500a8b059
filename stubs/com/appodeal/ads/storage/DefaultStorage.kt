// Stand-in for the ad SDK (not served here): its key-value store, kept in the app's private
// preferences once the SDK has the application context.
package com.appodeal.ads.storage

import android.content.Context
import com.appodeal.ads.context.ContextDefaults

internal object DefaultStorage {
    private val preferences
        get() = ContextDefaults.applicationContext?.getSharedPreferences("appodeal", Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences?.getString(key, null)

    fun putString(key: String, value: String) {
        preferences?.edit()?.putString(key, value)?.apply()
    }
}

// Stand-in for the ad SDK (not served here): holds the application context handed to the SDK.
package com.appodeal.ads.context

import android.content.Context
import com.appodeal.ads.modules.common.internal.context.ContextProvider

internal class AppContextHolder(flags: Int) : ContextProvider, ContextProvider.Synchronizer {
    @Volatile
    var applicationContextOrNull: Context? = null
        private set

    override val applicationContext: Context
        get() = checkNotNull(applicationContextOrNull) { "the ad SDK is not initialized" }

    override fun setApplicationContext(applicationContext: Context) {
        applicationContextOrNull = applicationContext.applicationContext ?: applicationContext
    }
}

// Stand-in for the ad SDK (not served here): the application context and clock its pieces use.
package com.appodeal.ads.context

import android.content.Context

internal object ContextDefaults {
    val applicationContext: Context?
        get() = SynchronizerProvider.synchronizer.applicationContextOrNull

    fun currentTimeMillis(): Long = System.currentTimeMillis()

}

// Stand-in for the ad SDK (not served here): where its pieces get the application context.
package com.appodeal.ads.modules.common.internal.context

import android.content.Context

interface ContextProvider {
    val applicationContext: Context

    interface Synchronizer {
        fun setApplicationContext(applicationContext: Context)
    }
}

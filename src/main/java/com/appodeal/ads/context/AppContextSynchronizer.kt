/*
 * Implements ContextProvider.Synchronizer by passing the application context to the shared
 * AppContextHolder, which is fetched once when this object initializes.
 */
package com.appodeal.ads.context

import android.content.Context
import com.appodeal.ads.modules.common.internal.context.ContextProvider

internal object AppContextSynchronizer : ContextProvider.Synchronizer {

    private val synchronizer = SynchronizerProvider.synchronizer
    override fun setApplicationContext(applicationContext: Context) {
        synchronizer.setApplicationContext(applicationContext)
    }
}

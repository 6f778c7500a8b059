// Stand-in for the ad SDK's IAB adapter (not served here): the scope its loads run on.
package com.appodeal.ads.adapters.iab.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object IabCoroutines {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun launch(runnable: Runnable) {
        scope.launch { runnable.run() }
    }
}

package com.appodeal.ads.adapters.applovin_max.mediation.amazon

import com.amazon.device.ads.DTBAdSize
import com.appodeal.ads.ext.logInternal
import kotlinx.coroutines.withTimeoutOrNull

class FullscreenAdLoaderImpl {
    private var result: Pair<String, Any?>? = null

    // Only the first load is performed; later calls get the cached result.
    suspend fun load(size: DTBAdSize, timeoutMs: Long): Pair<String, Any?>? = result?.also {
        logInternal("AmazonAdLoader", "all load calls except the first one are ignored")
    } ?: run {
        // A timeout gives null, which is not cached, so a timed-out load adds nothing and is
        // retried on the next call.
        withTimeoutOrNull(timeoutMs) {
            AmazonFetchLambda(size)()
        }.also {
            // Only a successful fetch is stored; later calls return it unchanged.
            result = it
        }
    }
}

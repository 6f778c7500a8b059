package com.appodeal.ads.adapters.applovin_max.mediation.amazon

import com.amazon.device.ads.DTBAdSize
import com.appodeal.ads.ext.logInternal
import kotlinx.coroutines.withTimeout

class FullscreenAdLoaderImpl {
    private var result: Pair<String, Any?>? = null

    // Only the first load is performed; later calls get the cached result.
    suspend operator fun invoke(size: DTBAdSize, timeoutMs: Long): Pair<String, Any?> = result?.also {
        logInternal("AmazonAdLoader", "all load calls except the first one are ignored")
    } ?: run {
        // A timeout throws before result is set, so a timed-out load is retried on the next call
        // rather than cached.
        withTimeout(timeoutMs) {
            AmazonFetchLambda(size)()
        }.also {
            // Only a successful fetch is stored; later calls return it unchanged.
            result = it
        }
    }
}

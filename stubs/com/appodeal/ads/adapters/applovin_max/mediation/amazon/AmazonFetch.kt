// Stand-in for the ad SDK's AppLovin MAX adapter (not served here): one Amazon bid request,
// whose answer goes to MAX as a local extra parameter, and the loaders of the full-screen bids.
package com.appodeal.ads.adapters.applovin_max.mediation.amazon

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class AmazonFetchLambda(private val size: DTBAdSize) {
    suspend operator fun invoke(): Pair<String, Any?> = suspendCancellableCoroutine { continuation ->
        DTBAdRequest().apply { setSizes(size) }.loadAd(object : DTBAdCallback {
            override fun onSuccess(response: DTBAdResponse) {
                if (continuation.isActive) continuation.resume("amazon_ad_response" to response)
            }

            override fun onFailure(error: AdError) {
                if (continuation.isActive) continuation.resume("amazon_ad_error" to error)
            }
        })
    }
}

internal suspend fun DTBAdSize.loadAmazonBid(): Pair<String, Any?> = AmazonFetchLambda(this)()

internal val AmazonInterstitialLoader = FullscreenAdLoaderImpl()
internal val AmazonRewardedLoader = FullscreenAdLoaderImpl()

// Stand-in for the ad SDK's IAB adapter (not served here): hands a loaded VAST interstitial to
// its adapter and reports the load to the SDK's callback.
package com.appodeal.ads.adapters.iab.vast.interstitial

import com.appodeal.ads.adapters.iab.unified.AdLoadListener
import com.appodeal.ads.adapters.iab.vast.unified.VastInterstitialBase
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedInterstitialCallback
import com.appodeal.ads.unified.UnifiedInterstitialParams
import com.explorestack.iab.vast.VastAd

class VastInterstitialListener(
    private val adapter: VastInterstitialBase,
    private val params: UnifiedInterstitialParams,
    private val callback: UnifiedInterstitialCallback,
) : AdLoadListener {
    override fun onAdLoaded(ad: VastAd) {
        adapter.vastAd = ad
        callback.onAdLoaded(null)
    }

    override fun onAdLoadFailed(error: LoadingError) = callback.onAdLoadFailed(error)
}

// Stand-in for the ad SDK's IAB adapter (not served here): hands a loaded VAST rewarded ad to
// its adapter and reports the load to the SDK's callback.
package com.appodeal.ads.adapters.iab.vast.rewarded_video

import com.appodeal.ads.adapters.iab.unified.AdLoadListener
import com.appodeal.ads.adapters.iab.vast.unified.VastRewardedBase
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedRewardedCallback
import com.appodeal.ads.unified.UnifiedRewardedParams
import com.explorestack.iab.vast.VastAd

class VastRewardedListener(
    private val adapter: VastRewardedBase,
    private val params: UnifiedRewardedParams,
    private val callback: UnifiedRewardedCallback,
) : AdLoadListener {
    override fun onAdLoaded(ad: VastAd) {
        adapter.vastAd = ad
        callback.onAdLoaded(null)
    }

    override fun onAdLoadFailed(error: LoadingError) = callback.onAdLoadFailed(error)
}

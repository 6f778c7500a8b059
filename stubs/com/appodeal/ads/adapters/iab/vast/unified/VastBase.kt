// Stand-in for the ad SDK's IAB adapter (not served here): the VAST ad unit's settings and the
// VAST interstitial and rewarded bases, which play a loaded ad and send its trackers through
// VastEventTracker.
package com.appodeal.ads.adapters.iab.vast.unified

import android.app.Activity
import android.content.Context
import com.appodeal.ads.AdUnitParams
import com.appodeal.ads.ShowError
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.unified.UnifiedFullscreenAd
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback
import com.appodeal.ads.unified.UnifiedFullscreenAdParams
import com.appodeal.ads.unified.UnifiedInterstitialCallback
import com.appodeal.ads.unified.UnifiedInterstitialParams
import com.appodeal.ads.unified.UnifiedRewardedCallback
import com.appodeal.ads.unified.UnifiedRewardedParams
import com.explorestack.iab.vast.VastAd
import com.explorestack.iab.vast.VastPlayer
import com.explorestack.iab.vast.VastPlayerListener
import com.renlarix.videoplayer.tracking.VastEventTracker

class VastAdParams(val adMarkup: String, val bidPayload: String = "") : AdUnitParams

abstract class VastFullscreenBase<P : UnifiedFullscreenAdParams, C : UnifiedFullscreenAdCallback> : UnifiedFullscreenAd<P, C, VastAdParams>() {

    var vastAd: VastAd? = null

    override fun load(contextProvider: ContextProvider, adTypeParams: P, adUnitParams: VastAdParams, callback: C) {
        load(contextProvider.applicationContext, adTypeParams, adUnitParams, callback, adUnitParams.bidPayload)
    }

    abstract fun load(
        context: Context,
        unifiedAdParams: UnifiedFullscreenAdParams,
        adParams: VastAdParams,
        callback: UnifiedFullscreenAdCallback,
        bidPayload: String,
    )

    protected open fun onComplete(callback: C) = Unit

    override fun show(activity: Activity, callback: C) {
        val ad = vastAd ?: return callback.onAdShowFailed(ShowError.NetworkShowError.ErrorDuringShow)
        vastAd = null
        val tracker = VastEventTracker()
        VastPlayer.play(activity, ad, object : VastPlayerListener {
            override fun onShown(ad: VastAd) {
                ad.impressionUrls.forEach { tracker.sendUrlRequest(it, null) }
                callback.onAdShown()
            }

            override fun onComplete(ad: VastAd) {
                ad.completeUrls.forEach { tracker.sendUrlRequest(it, null) }
                onComplete(callback)
            }

            override fun onClosed(ad: VastAd) = callback.onAdClosed()
        })
    }

    override fun onDestroy() {
        vastAd = null
    }
}

abstract class VastInterstitialBase : VastFullscreenBase<UnifiedInterstitialParams, UnifiedInterstitialCallback>()

abstract class VastRewardedBase : VastFullscreenBase<UnifiedRewardedParams, UnifiedRewardedCallback>() {
    override fun onComplete(callback: UnifiedRewardedCallback) = callback.onAdFinished()
}

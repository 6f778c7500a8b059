// Stand-in for the ad SDK's AppLovin MAX adapter (not served here): its ad unit settings and its
// rewarded and MREC adapters, which load through the MAX SDK with the Amazon bids of their slots.
package com.appodeal.ads.adapters.applovin_max

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxRewardedAd
import com.appodeal.ads.AdUnitParams
import com.appodeal.ads.ImpressionLevelData
import com.appodeal.ads.ShowError
import com.appodeal.ads.adapters.applovin_max.mediation.SlotConfig
import com.appodeal.ads.adapters.applovin_max.mrec.MrecLoadLambda
import com.appodeal.ads.adapters.applovin_max.rewarded_video.RewardedLoadCoroutine
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedBannerCallback
import com.appodeal.ads.unified.UnifiedRewarded
import com.appodeal.ads.unified.UnifiedRewardedCallback
import com.appodeal.ads.unified.UnifiedRewardedParams
import com.appodeal.ads.unified.UnifiedViewAd
import com.appodeal.ads.unified.UnifiedViewAdParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ApplovinMaxAdUnitParams internal constructor(
    val activity: Activity,
    val adUnitId: String,
    internal val slotConfigs: List<SlotConfig>,
) : AdUnitParams {
    companion object {
        // An Amazon slot with its bid timeout; interstitialType is "static" or "video".
        @JvmStatic
        fun withAmazonSlot(activity: Activity, adUnitId: String, slotUuid: String, timeoutMs: Long, interstitialType: String?) =
            ApplovinMaxAdUnitParams(activity, adUnitId, listOf(SlotConfig.AmazonSlot(slotUuid, timeoutMs, interstitialType)))
    }
}

private fun MaxAd.impressionLevelData() = ImpressionLevelData(networkName, adUnitId, revenue, "USD", "exact")

private val scope = CoroutineScope(Dispatchers.Main)

class ApplovinMaxRewarded : UnifiedRewarded<ApplovinMaxAdUnitParams>() {
    private var rewardedAd: MaxRewardedAd? = null

    override fun load(
        contextProvider: ContextProvider,
        adTypeParams: UnifiedRewardedParams,
        adUnitParams: ApplovinMaxAdUnitParams,
        callback: UnifiedRewardedCallback,
    ) {
        val ad = MaxRewardedAd(adUnitParams.adUnitId, adUnitParams.activity).also { rewardedAd = it }
        ad.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) = callback.onAdLoaded(ad.impressionLevelData())
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) = callback.onAdLoadFailed(LoadingError.NoFill)
            override fun onAdDisplayed(ad: MaxAd) = callback.onAdShown()
            override fun onAdHidden(ad: MaxAd) = callback.onAdClosed()
            override fun onAdClicked(ad: MaxAd) = callback.onAdClicked()
            override fun onUserRewarded(ad: MaxAd) = callback.onAdFinished()
        })
        scope.launch { RewardedLoadCoroutine(ad, adUnitParams)() }
    }

    override fun show(activity: Activity, callback: UnifiedRewardedCallback) {
        val ad = rewardedAd
        if (ad != null && ad.isReady) ad.showAd() else callback.onAdShowFailed(ShowError.NetworkShowError.ErrorDuringShow)
    }

    override fun onDestroy() {
        rewardedAd = null
    }
}

class ApplovinMaxMrec : UnifiedViewAd<UnifiedViewAdParams, UnifiedBannerCallback, ApplovinMaxAdUnitParams>() {
    private var adView: MaxAdView? = null

    override fun load(
        contextProvider: ContextProvider,
        adTypeParams: UnifiedViewAdParams,
        adUnitParams: ApplovinMaxAdUnitParams,
        callback: UnifiedBannerCallback,
    ) {
        val view = MaxAdView(adUnitParams.adUnitId, MaxAdFormat.MREC, adUnitParams.activity).also { adView = it }
        view.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) = callback.onAdLoaded(view, MaxAdFormat.MREC.heightDp, ad.impressionLevelData())
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) = callback.onAdLoadFailed(LoadingError.NoFill)
            override fun onAdDisplayed(ad: MaxAd) = callback.onAdShown()
            override fun onAdHidden(ad: MaxAd) = Unit
            override fun onAdClicked(ad: MaxAd) = callback.onAdClicked()
        })
        scope.launch { MrecLoadLambda(view, adUnitParams)() }
    }

    override fun onDestroy() {
        adView = null
    }
}

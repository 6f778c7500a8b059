// Stand-in for the ad SDK (not served here): the adapter contract between its mediation core and
// each network's adapter, and the callbacks through which an adapter reports back.
package com.appodeal.ads.unified

import android.app.Activity
import android.view.View
import com.appodeal.ads.ImpressionLevelData
import com.appodeal.ads.ShowError
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.networking.LoadingError
import org.json.JSONObject

interface UnifiedAdParams
interface UnifiedFullscreenAdParams : UnifiedAdParams
interface UnifiedInterstitialParams : UnifiedFullscreenAdParams
interface UnifiedRewardedParams : UnifiedFullscreenAdParams
interface UnifiedViewAdParams : UnifiedAdParams

interface UnifiedAdCallback {
    fun onAdLoadFailed(error: LoadingError)
    fun onAdShowFailed(error: ShowError)
    fun onAdClicked()
    fun onAdExpired()
    fun onAdRevenueReceived(impressionLevelData: ImpressionLevelData)
    fun onAdditionalInfoLoaded(info: JSONObject)
    fun printError(message: String?, code: Any?)
}

interface UnifiedFullscreenAdCallback : UnifiedAdCallback {
    fun onAdLoaded(impressionLevelData: ImpressionLevelData?)
    fun onAdShown()
    fun onAdClosed()
}

interface UnifiedInterstitialCallback : UnifiedFullscreenAdCallback

interface UnifiedRewardedCallback : UnifiedFullscreenAdCallback {
    fun onAdFinished()
}

interface UnifiedViewAdCallback : UnifiedAdCallback {
    fun onAdLoaded(view: View, heightDp: Int, impressionLevelData: ImpressionLevelData?)
    fun onAdShown()
}

interface UnifiedBannerCallback : UnifiedViewAdCallback

abstract class UnifiedAd<UnifiedAdParamsType : UnifiedAdParams, UnifiedAdCallbackType : UnifiedAdCallback, NetworkRequestParams> {
    abstract fun load(
        contextProvider: ContextProvider,
        adTypeParams: UnifiedAdParamsType,
        adUnitParams: NetworkRequestParams,
        callback: UnifiedAdCallbackType,
    )

    open fun onPrepareToShow(activity: Activity, adTypeParams: UnifiedAdParamsType) = Unit
    open fun onClicked() = Unit
    open fun onFinished() = Unit
    open fun onDestroy() = Unit
}

abstract class UnifiedFullscreenAd<UnifiedAdParamsType : UnifiedFullscreenAdParams, UnifiedAdCallbackType : UnifiedFullscreenAdCallback, NetworkRequestParams> :
    UnifiedAd<UnifiedAdParamsType, UnifiedAdCallbackType, NetworkRequestParams>() {
    abstract fun show(activity: Activity, callback: UnifiedAdCallbackType)
}

abstract class UnifiedInterstitial<NetworkRequestParams> :
    UnifiedFullscreenAd<UnifiedInterstitialParams, UnifiedInterstitialCallback, NetworkRequestParams>()

abstract class UnifiedRewarded<NetworkRequestParams> :
    UnifiedFullscreenAd<UnifiedRewardedParams, UnifiedRewardedCallback, NetworkRequestParams>()

abstract class UnifiedViewAd<UnifiedAdParamsType : UnifiedViewAdParams, UnifiedAdCallbackType : UnifiedViewAdCallback, NetworkRequestParams> :
    UnifiedAd<UnifiedAdParamsType, UnifiedAdCallbackType, NetworkRequestParams>()

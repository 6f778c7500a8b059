/*
 * Adapts a RenlaRixInterstitialAd to the UnifiedInterstitial contract. load creates the SDK ad,
 * sets mute and a listener, and starts loading. It stores the ad in a field that show reads and
 * onDestroy clears. The inner listener turns SDK events into callback calls. Errors that map to
 * ShowFailed become show failures, and every other error becomes a load failure.
 */
package com.appodeal.ads.adapters.mobilefuse.interstitial

import android.app.Activity
import com.appodeal.ads.ShowError
import com.appodeal.ads.adapters.mobilefuse.MobileFuseAdUnitParams
import com.appodeal.ads.adapters.mobilefuse.impressionLevelData
import com.appodeal.ads.adapters.mobilefuse.toLoadingError
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedInterstitial
import com.appodeal.ads.unified.UnifiedInterstitialCallback
import com.appodeal.ads.unified.UnifiedInterstitialParams
import com.renlarix.sdk.AdError
import com.renlarix.sdk.RenlaRixInterstitialAd

class RenlaRixInterstitial : UnifiedInterstitial<MobileFuseAdUnitParams>() {

    /**
     * This is null before load and after onDestroy. show treats null as a show failure.
     */
    private var ad: RenlaRixInterstitialAd? = null

    override fun load(
        contextProvider: ContextProvider,
        adTypeParams: UnifiedInterstitialParams,
        adUnitParams: MobileFuseAdUnitParams,
        callback: UnifiedInterstitialCallback
    ) {
        val context = contextProvider.applicationContext
        val placementId = adUnitParams.placementId
        // Mute and the listener are set before loadAd, so loading starts with both in place.
        RenlaRixInterstitialAd(context, placementId).apply {
            setMuted(adUnitParams.muted)
            setListener(AdEventListener(callback))
            loadAd()
        }.also {
            // The ad is stored only after loadAd returns. The listener's onAdLoaded reads this
            // field for impression data.
            ad = it
        }
    }

    override fun show(
        activity: Activity,
        callback: UnifiedInterstitialCallback
    ) {
        callback.run {
            // Inside ad.run, this is the nullable ad, while onAdShowFailed resolves against the
            // callback.
            ad.run {
                // A null ad (never loaded or destroyed) and an ad whose isLoaded is false both
                // fall to ErrorDuringShow.
                if (this != null && isLoaded) {
                    showAd()
                } else {
                    onAdShowFailed(ShowError.NetworkShowError.ErrorDuringShow)
                }
            }
        }
    }

    override fun onDestroy() {
        // This only drops the reference. The SDK ad itself gets no call.
        ad = null
    }

    /**
     * As an inner class, it reads the adapter's current ad field each time rather than a copy.
     */
    private inner class AdEventListener(
        private val callback: UnifiedInterstitialCallback
    ) : RenlaRixInterstitialAd.Listener {
        override fun onAdLoaded() {
            // The same impression data is reported first as revenue, then with the load success.
            ad.impressionLevelData().also {
                callback.onAdRevenueReceived(it)
                callback.onAdLoaded(it)
            }
        }

        override fun onAdNotFilled() {
            callback.onAdLoadFailed(LoadingError.NoFill)
        }

        override fun onAdExpired() {
            callback.onAdExpired()
        }

        override fun onAdError(adError: AdError) {
            // The raw message and code are printed before mapping, whatever branch follows.
            callback.printError(adError.errorMessage, adError.errorCode)

            val loadingError = adError.toLoadingError()
            // Example: an error that maps to ShowFailed calls onAdShowFailed with its message and
            // code, while NoFill or any other mapped value calls onAdLoadFailed.
            when (loadingError) {
                LoadingError.ShowFailed -> callback.onAdShowFailed(
                    ShowError.NetworkShowError.ErrorOnCallback(adError.errorMessage, adError.errorCode)
                )

                else -> callback.onAdLoadFailed(loadingError)
            }
        }

        /**
         * The unified shown event is tied to the SDK's render event.
         */
        override fun onAdRendered() {
            callback.onAdShown()
        }

        override fun onAdClicked() {
            callback.onAdClicked()
        }

        override fun onAdClosed() {
            callback.onAdClosed()
        }
    }
}

/*
 * Loads a VAST interstitial ad. The generic fullscreen params and callback are cast to their
 * interstitial types and wrapped in a VastInterstitialListener. An AdLoadRunnable is then launched
 * with that listener, the bid payload and the ad markup.
 */
package com.appodeal.ads.adapters.iab.vast.interstitial

import android.content.Context
import com.appodeal.ads.adapters.iab.unified.AdLoadRunnable
import com.appodeal.ads.adapters.iab.unified.VastAdWrapper
import com.appodeal.ads.adapters.iab.utils.IabCoroutines
import com.appodeal.ads.adapters.iab.vast.unified.VastAdParams
import com.appodeal.ads.adapters.iab.vast.unified.VastInterstitialBase
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback
import com.appodeal.ads.unified.UnifiedFullscreenAdParams
import com.appodeal.ads.unified.UnifiedInterstitialCallback
import com.appodeal.ads.unified.UnifiedInterstitialParams

class VastInterstitialAdapter : VastInterstitialBase() {

    /**
     * The params and callback must be the interstitial subtypes. Any other
     * UnifiedFullscreenAdParams or UnifiedFullscreenAdCallback fails the cast with
     * ClassCastException, before any loading starts.
     */
    override fun load(
        context: Context,
        unifiedAdParams: UnifiedFullscreenAdParams,
        adParams: VastAdParams,
        callback: UnifiedFullscreenAdCallback,
        bidPayload: String
    ) {
        // The listener also holds this adapter. It is the only object handed to the runnable that
        // carries the interstitial callback.
        val listener = VastInterstitialListener(
            this,
            unifiedAdParams as UnifiedInterstitialParams,
            callback as UnifiedInterstitialCallback
        )
        // Loading runs on the shared IAB coroutine scope
        IabCoroutines.launch(
            AdLoadRunnable(
                context,
                bidPayload,
                adParams.adMarkup,
                AdLoadRunnable.type,
                VastAdWrapper(adParams),
                listener
            )
        )
    }
}

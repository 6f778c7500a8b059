/*
 * Loads a VAST rewarded video ad. It follows the same path as the interstitial adapter: cast the
 * generic params and callback to their rewarded types, wrap them in a VastRewardedListener, and
 * launch an AdLoadRunnable that gets this listener along with the payload and markup.
 */
package com.appodeal.ads.adapters.iab.vast.rewarded_video

import android.content.Context
import com.appodeal.ads.adapters.iab.unified.AdLoadRunnable
import com.appodeal.ads.adapters.iab.unified.VastAdWrapper
import com.appodeal.ads.adapters.iab.utils.IabCoroutines
import com.appodeal.ads.adapters.iab.vast.unified.VastAdParams
import com.appodeal.ads.adapters.iab.vast.unified.VastRewardedBase
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback
import com.appodeal.ads.unified.UnifiedFullscreenAdParams
import com.appodeal.ads.unified.UnifiedRewardedCallback
import com.appodeal.ads.unified.UnifiedRewardedParams

class VastRewardedAdapter : VastRewardedBase() {

    /**
     * Only UnifiedRewardedParams and UnifiedRewardedCallback are accepted here. Any other subtype
     * throws ClassCastException at the casts, so nothing is launched.
     */
    override fun load(
        context: Context,
        unifiedAdParams: UnifiedFullscreenAdParams,
        adParams: VastAdParams,
        callback: UnifiedFullscreenAdCallback,
        bidPayload: String
    ) {
        // Inside also, it refers to the new listener, which goes into the runnable. The method
        // does not keep the listener in any field.
        VastRewardedListener(
            this,
            unifiedAdParams as UnifiedRewardedParams,
            callback as UnifiedRewardedCallback
        ).also {
            // Loading runs on the shared IAB coroutine scope
            IabCoroutines.launch(
                AdLoadRunnable(
                    context,
                    bidPayload,
                    adParams.adMarkup,
                    AdLoadRunnable.type,
                    VastAdWrapper(adParams),
                    it
                )
            )
        }
    }
}

/*
 * Applies the ad unit's slot configurations to a MaxAdView as MREC mediation settings, then starts
 * the view's ad load.
 */
package com.appodeal.ads.adapters.applovin_max.mrec

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.appodeal.ads.adapters.applovin_max.ApplovinMaxAdUnitParams
import com.appodeal.ads.adapters.applovin_max.mediation.setMediationConfig

class MrecLoadLambda(
    private val view: MaxAdView,
    private val adapter: ApplovinMaxAdUnitParams
) {
    suspend operator fun invoke(
    ) {
        view.setMediationConfig(
            slotConfigs = adapter.slotConfigs,
            format = MaxAdFormat.MREC,
        )
        // Runs after the mediation config is set, so this load uses those slot settings.
        view.loadAd()
    }
}

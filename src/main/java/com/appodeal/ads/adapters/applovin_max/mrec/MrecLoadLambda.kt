package com.appodeal.ads.adapters.applovin_max.mrec

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.appodeal.ads.adapters.applovin_max.ApplovinMaxRewarded
import com.appodeal.ads.adapters.applovin_max.mediation.setMediationConfigForAdView

class MrecLoadLambda(
    private val view: MaxAdView,
    private val adapter: ApplovinMaxRewarded
) {
    suspend operator fun invoke(
    ) {
        // The MREC mediation config must be applied to the view before loadAd, so the request uses
        // it.
        setMediationConfigForAdView(
            adView = view,
            mediationConfigs = adapter.mediationConfigs,
            format = MaxAdFormat.MREC,
        )
        view.loadAd()
    }
}

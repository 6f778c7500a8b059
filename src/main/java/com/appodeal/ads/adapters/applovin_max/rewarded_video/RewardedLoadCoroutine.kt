/*
 * Sets the ad unit's slot configs as the rewarded ad's mediation config, then starts loading it,
 * all behind a suspend invoke operator.
 */
package com.appodeal.ads.adapters.applovin_max.rewarded_video

import com.applovin.mediation.ads.MaxRewardedAd
import com.appodeal.ads.adapters.applovin_max.ApplovinMaxAdUnitParams
import com.appodeal.ads.adapters.applovin_max.mediation.setMediationConfig

internal class RewardedLoadCoroutine(
    private val rewardedAd: MaxRewardedAd,
    private val adapter: ApplovinMaxAdUnitParams
) {
    suspend operator fun invoke() {
        // The config is applied before loadAd so that this load request carries it.
        rewardedAd.setMediationConfig(adapter.slotConfigs)
        rewardedAd.loadAd()
    }
}

// Stand-in for the ad SDK (not served here): one network's adapter as the mediation core holds it.
package com.appodeal.ads

class MediatedAd<UnifiedAdType, UnifiedAdParamsType, UnifiedAdCallbackType, AdUnitParamsType>(
    val adNetwork: AdNetwork?,
    val unifiedAd: UnifiedAdType,
)

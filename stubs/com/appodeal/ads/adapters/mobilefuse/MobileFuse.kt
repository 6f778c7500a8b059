// Stand-in for the ad SDK's MobileFuse adapter (not served here): its ad unit settings and the
// turning of MobileFuse's results into the SDK's.
package com.appodeal.ads.adapters.mobilefuse

import com.appodeal.ads.AdUnitParams
import com.appodeal.ads.ImpressionLevelData
import com.appodeal.ads.networking.LoadingError
import com.renlarix.sdk.AdError
import com.renlarix.sdk.RenlaRixInterstitialAd

class MobileFuseAdUnitParams(val placementId: String, val muted: Boolean, val ecpm: Double?) : AdUnitParams

internal fun RenlaRixInterstitialAd?.impressionLevelData(): ImpressionLevelData =
    ImpressionLevelData("mobilefuse", this?.placementId, null, null, null)

internal fun AdError.toLoadingError(): LoadingError = when (this) {
    AdError.AD_ALREADY_LOADED -> LoadingError.InternalError
    AdError.AD_LOAD_ERROR -> LoadingError.NoFill
    AdError.AD_RUNTIME_ERROR, AdError.AD_ALREADY_RENDERED -> LoadingError.ShowFailed
}

// Stand-in for the ad SDK's Bidon adapter (not served here): turning Bidon's results into the
// SDK's.
package com.appodeal.ads.adapters.bidon.ext

import com.appodeal.ads.ImpressionLevelData
import com.appodeal.ads.networking.LoadingError
import org.bidon.sdk.ads.Ad
import org.bidon.sdk.ads.AuctionInfo
import org.bidon.sdk.config.BidonError
import org.bidon.sdk.logs.analytic.AdValue
import org.json.JSONObject

internal fun AuctionInfo.auctionInfoJson(): JSONObject = JSONObject()
    .put("auction_id", auctionId)
    .put("auction_pricefloor", auctionPricefloor)
    .put("winner", winner)

internal fun Ad.impressionLevelData(adValue: AdValue?): ImpressionLevelData =
    ImpressionLevelData(networkName, adUnitUid, adValue?.adRevenue, adValue?.currency, adValue?.precision)

internal fun BidonError.toLoadFailedError(): LoadingError = when (this) {
    BidonError.NoFill, BidonError.AuctionFailed -> LoadingError.NoFill
    BidonError.FullscreenAdNotReady -> LoadingError.ShowFailed
    is BidonError.Unspecified -> LoadingError.InternalError
}

/*
 * Forwards Bidon banner events to a UnifiedBannerCallback. On a successful load it reports auction
 * info, then impression-level revenue data, then the banner view read from the container with its
 * height in dp. A failed load reports auction info when there is any, then the converted error.
 * Clicks, expiry, show failures and paid revenue map to the matching callbacks, and shown events
 * are ignored.
 */
package com.appodeal.ads.adapters.bidon.banner

import com.appodeal.ads.ShowError
import com.appodeal.ads.adapters.bidon.ext.auctionInfoJson
import com.appodeal.ads.adapters.bidon.ext.impressionLevelData
import com.appodeal.ads.adapters.bidon.ext.toLoadFailedError
import com.appodeal.ads.unified.UnifiedBannerCallback
import com.appodeal.ads.utils.Log
import org.bidon.sdk.ads.Ad
import org.bidon.sdk.ads.AuctionInfo
import org.bidon.sdk.ads.banner.BannerListener
import org.bidon.sdk.config.BidonError
import org.bidon.sdk.logs.analytic.AdValue

internal class BidonBannerListener(
    private val bannerContainer: BidonBannerContainer,
    private val callback: UnifiedBannerCallback,
) : BannerListener {

    override fun onAdLoaded(ad: Ad, auctionInfo: AuctionInfo) {
        // If the container has no view or the view has no size, the method returns early and no
        // callback fires, so neither success nor failure is reported.
        val bannerView = bannerContainer.bannerView ?: return
        val bannerSize = bannerView.adSize ?: return

        val auctionInfoJson = auctionInfo.auctionInfoJson()
        // No AdValue is passed here, while onRevenuePaid passes the one it receives.
        val impressionInfo = ad.impressionLevelData(null)

        Log.log("BidonBanner", "onAdLoaded", "auctionInfo: \n$auctionInfoJson")
        Log.log("BidonBanner", "onAdLoaded", "impressionInfo: \n$impressionInfo")

        callback.onAdditionalInfoLoaded(auctionInfoJson)
        callback.onAdRevenueReceived(impressionInfo)
        callback.onAdLoaded(bannerView, bannerSize.heightDp, impressionInfo)
    }

    override fun onAdClicked(ad: Ad) {
        callback.onAdClicked()
    }

    override fun onAdExpired(ad: Ad) {
        callback.onAdExpired()
    }

    override fun onAdLoadFailed(info: AuctionInfo?, cause: BidonError) {
        // Auction info may be null on failure, in which case only the error is reported.
        if (info != null) {
            val auctionJson = info.auctionInfoJson()
            Log.log("BidonBanner", "onAdLoadFailed", "auctionInfo: \n$auctionJson")
            callback.onAdditionalInfoLoaded(auctionJson)
        }
        callback.onAdLoadFailed(cause.toLoadFailedError())
    }

    override fun onAdShowFailed(cause: BidonError) {
        // The show error carries the Bidon error's string form as its message.
        callback.onAdShowFailed(ShowError.NetworkShowError.ErrorOnCallback(cause.toString()))
    }

    override fun onAdShown(ad: Ad) = Unit

    override fun onRevenuePaid(ad: Ad, adValue: AdValue) {
        val impressionInfo = ad.impressionLevelData(adValue)
        Log.log("BidonBanner", "onRevenuePaid", "impressionInfo: \n$impressionInfo")
        callback.onAdRevenueReceived(impressionInfo)
    }

}

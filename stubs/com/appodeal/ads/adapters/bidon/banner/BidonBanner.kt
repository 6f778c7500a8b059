// Stand-in for the ad SDK's Bidon adapter (not served here): the banner adapter, which holds
// Bidon's banner view and hears it through BidonBannerListener.
package com.appodeal.ads.adapters.bidon.banner

import android.app.Activity
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.unified.UnifiedBannerCallback
import com.appodeal.ads.unified.UnifiedViewAd
import com.appodeal.ads.unified.UnifiedViewAdParams
import org.bidon.sdk.ads.banner.BannerFormat
import org.bidon.sdk.ads.banner.BannerView

class BidonBannerParams(val activity: Activity, val pricefloor: Double)

internal class BidonBannerContainer {
    var bannerView: BannerView? = null
}

class BidonBanner : UnifiedViewAd<UnifiedViewAdParams, UnifiedBannerCallback, BidonBannerParams>() {

    private val container = BidonBannerContainer()

    override fun load(
        contextProvider: ContextProvider,
        adTypeParams: UnifiedViewAdParams,
        adUnitParams: BidonBannerParams,
        callback: UnifiedBannerCallback,
    ) {
        container.bannerView = BannerView(adUnitParams.activity).apply {
            setBannerFormat(BannerFormat.Banner)
            setBannerListener(BidonBannerListener(container, callback))
            loadAd(adUnitParams.activity, adUnitParams.pricefloor)
        }
    }

    override fun onPrepareToShow(activity: Activity, adTypeParams: UnifiedViewAdParams) {
        container.bannerView?.onShown()
    }

    override fun onDestroy() {
        container.bannerView?.destroyAd()
        container.bannerView = null
    }
}

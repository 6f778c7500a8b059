// Stand-in for the Bidon SDK (not served here): its banner view. Its auction is plain: the
// banner fills with a placeholder unless a run or test says there is no fill (BannerView.fill).
package org.bidon.sdk.ads.banner

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import org.bidon.sdk.ads.Ad
import org.bidon.sdk.ads.AuctionInfo
import org.bidon.sdk.config.BidonError
import org.bidon.sdk.logs.analytic.AdValue
import java.util.UUID

enum class BannerFormat(val widthDp: Int, val heightDp: Int) { Banner(320, 50), LeaderBoard(728, 90), MRec(300, 250) }

interface BannerListener {
    fun onAdLoaded(ad: Ad, auctionInfo: AuctionInfo)
    fun onAdLoadFailed(info: AuctionInfo?, cause: BidonError)
    fun onAdShowFailed(cause: BidonError)
    fun onAdShown(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onAdExpired(ad: Ad)
    fun onRevenuePaid(ad: Ad, adValue: AdValue)
}

class BannerView(context: Context) : FrameLayout(context) {

    companion object {
        @JvmStatic
        var fill: Boolean = true
    }

    var adSize: BannerFormat? = null
        private set
    private var listener: BannerListener? = null
    private var ad: Ad? = null

    fun setBannerFormat(format: BannerFormat) {
        adSize = format
    }

    fun setBannerListener(listener: BannerListener) {
        this.listener = listener
    }

    fun loadAd(activity: Activity, pricefloor: Double) {
        val auction = AuctionInfo(UUID.randomUUID().toString(), pricefloor, if (fill) "bidon" else null)
        Handler(Looper.getMainLooper()).post {
            if (!fill) {
                listener?.onAdLoadFailed(auction, BidonError.NoFill)
                return@post
            }
            removeAllViews()
            addView(TextView(activity).apply {
                text = "Advertisement"
                gravity = Gravity.CENTER
                setBackgroundColor(Color.LTGRAY)
            }, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            val loaded = Ad("bidon", "bidon_banner", pricefloor, auction.auctionId)
            ad = loaded
            listener?.onAdLoaded(loaded, auction)
        }
    }

    // Shown once it is on screen: the impression is paid at the won price.
    fun onShown() {
        val shown = ad ?: return listener?.onAdShowFailed(BidonError.FullscreenAdNotReady) ?: Unit
        listener?.onAdShown(shown)
        listener?.onRevenuePaid(shown, AdValue(shown.ecpm / 1000, "USD", "exact"))
    }

    fun destroyAd() {
        removeAllViews()
        ad = null
    }
}

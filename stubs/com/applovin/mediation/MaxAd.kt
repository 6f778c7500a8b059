// Stand-in for the AppLovin MAX SDK (not served here): a loaded ad, the listeners its ads report
// to, and its plain mediation: a bid handed in as a local extra parameter wins the auction,
// otherwise MAX fills by itself unless a run or test says there is no fill (MaxAds.fill).
package com.applovin.mediation

import android.os.Handler
import android.os.Looper

class MaxAd(val format: MaxAdFormat, val adUnitId: String, val networkName: String, val revenue: Double)

class MaxError(val code: Int, val message: String)

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd)
}

object MaxAds {
    @JvmStatic
    var fill: Boolean = true

    internal fun load(format: MaxAdFormat, adUnitId: String, extras: Map<String, Any?>, listener: MaxAdListener?) {
        Handler(Looper.getMainLooper()).post {
            val bid = extras["amazon_ad_response"]
            when {
                bid != null -> listener?.onAdLoaded(MaxAd(format, adUnitId, "APS", 0.0))
                fill -> listener?.onAdLoaded(MaxAd(format, adUnitId, "AppLovin", 0.0))
                else -> listener?.onAdLoadFailed(adUnitId, MaxError(204, "No Fill"))
            }
        }
    }
}

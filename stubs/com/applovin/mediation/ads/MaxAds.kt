// Stand-in for the AppLovin MAX SDK (not served here): its banner/MREC view, interstitial and
// rewarded ads. Shown full-screen ads are plain dialogs.
package com.applovin.mediation.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAds
import com.applovin.mediation.MaxRewardedAdListener

class MaxAdView(val adUnitId: String, val adFormat: MaxAdFormat, context: Context) : FrameLayout(context) {
    val localExtraParameters = mutableMapOf<String, Any?>()
    private var listener: MaxAdListener? = null

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun setLocalExtraParameter(key: String, value: Any?) {
        localExtraParameters[key] = value
    }

    fun loadAd() {
        removeAllViews()
        addView(TextView(context).apply { text = "Advertisement" })
        MaxAds.load(adFormat, adUnitId, localExtraParameters, listener)
    }
}

abstract class MaxFullscreenAd(val adUnitId: String, private val format: MaxAdFormat, protected val activity: Activity) {
    val localExtraParameters = mutableMapOf<String, Any?>()
    protected var loaded: MaxAd? = null

    fun setLocalExtraParameter(key: String, value: Any?) {
        localExtraParameters[key] = value
    }

    val isReady: Boolean get() = loaded != null

    protected fun load(listener: MaxAdListener?) {
        val target = listener ?: return
        MaxAds.load(format, adUnitId, localExtraParameters, object : MaxAdListener by target {
            override fun onAdLoaded(ad: MaxAd) {
                loaded = ad
                target.onAdLoaded(ad)
            }
        })
    }

    protected fun show(listener: MaxAdListener?, onHidden: (MaxAd) -> Unit) {
        val ad = loaded ?: return
        loaded = null
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(TextView(activity).apply { text = "Advertisement" })
        dialog.setOnDismissListener { onHidden(ad) }
        dialog.show()
        listener?.onAdDisplayed(ad)
    }
}

class MaxInterstitialAd(adUnitId: String, activity: Activity) : MaxFullscreenAd(adUnitId, MaxAdFormat.INTERSTITIAL, activity) {
    private var listener: MaxAdListener? = null

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun loadAd() = load(listener)

    fun showAd() = show(listener) { listener?.onAdHidden(it) }
}

class MaxRewardedAd(adUnitId: String, activity: Activity) : MaxFullscreenAd(adUnitId, MaxAdFormat.REWARDED, activity) {
    private var listener: MaxRewardedAdListener? = null

    fun setListener(listener: MaxRewardedAdListener) {
        this.listener = listener
    }

    fun loadAd() = load(listener)

    // The reward is earned by watching to the end, that is, closing the shown ad.
    fun showAd() = show(listener) {
        listener?.onUserRewarded(it)
        listener?.onAdHidden(it)
    }
}

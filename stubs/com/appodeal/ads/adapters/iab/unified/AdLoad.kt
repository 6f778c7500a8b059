// Stand-in for the ad SDK's IAB adapter (not served here): loading a VAST ad from its markup (or
// the bid's payload), reporting an unusable ad to its error trackers through VastEventTracker.
package com.appodeal.ads.adapters.iab.unified

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.appodeal.ads.adapters.iab.vast.unified.VastAdParams
import com.appodeal.ads.networking.LoadingError
import com.explorestack.iab.vast.VastAd
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.tracking.VastEventTracker

interface AdLoadListener {
    fun onAdLoaded(ad: VastAd)
    fun onAdLoadFailed(error: LoadingError)
}

class VastAdWrapper(val adParams: VastAdParams) {
    internal fun load(markup: String): VastAd = VastAd.parse(markup)
}

class AdLoadRunnable(
    private val context: Context,
    private val bidPayload: String,
    private val adMarkup: String,
    private val loadType: String,
    private val wrapper: VastAdWrapper,
    private val listener: AdLoadListener,
) : Runnable {

    companion object {
        const val type = "vast"
    }

    override fun run() {
        val main = Handler(Looper.getMainLooper())
        val markup = adMarkup.ifBlank { bidPayload }
        try {
            val ad = wrapper.load(markup)
            main.post { listener.onAdLoaded(ad) }
        } catch (e: VastAd.Companion.ParseException) {
            e.ad?.errorUrls?.forEach { VastEventTracker().sendUrlRequest(it, VastError(e.errorCode)) }
            main.post { listener.onAdLoadFailed(if (e.ad == null) LoadingError.IncorrectCreative else LoadingError.InvalidAssets) }
        }
    }
}

/*
 * Collects Amazon bid results for a list of slot configs and attaches them to AppLovin MAX banner,
 * interstitial and rewarded ads as local extra parameters. Each setMediationConfig overload passes
 * its ad format to getLocalExtraParameter and sets every returned key/value pair on the ad.
 * getLocalExtraParameter picks an Amazon ad size for the format, requests a bid through a
 * format-specific loader or loadAmazonBid, and keeps only the non-null results. Amazon slots are
 * skipped when the Amazon SDK classes cannot be reached.
 */
package com.appodeal.ads.adapters.applovin_max.mediation

import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.appodeal.ads.adapters.applovin_max.mediation.amazon.AmazonInterstitialLoader
import com.appodeal.ads.adapters.applovin_max.mediation.amazon.AmazonRewardedLoader
import com.appodeal.ads.adapters.applovin_max.mediation.amazon.loadAmazonBid
import com.appodeal.ads.ext.logInternal
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The check runs on first access and the result is cached; any Exception while touching the class
 * makes it false.
 */
private val amazonSdkAvailable by lazy {
    try {
        DTBAdRequest.a // just to ensure that all classes bundled
        true
    } catch (e: Exception) {
        false
    }
}


internal suspend fun MaxAdView.setMediationConfig(
    slotConfigs: List<SlotConfig>,
    format: MaxAdFormat,
) {
    getLocalExtraParameter(slotConfigs, format).forEach { (key, value) ->
        setLocalExtraParameter(key, value)
    }
}

internal suspend fun MaxInterstitialAd.setMediationConfig(
    slotConfigs: List<SlotConfig>,
) {
    getLocalExtraParameter(slotConfigs, MaxAdFormat.INTERSTITIAL).forEach { (key, value) ->
        setLocalExtraParameter(key, value)
    }
}

internal suspend fun MaxRewardedAd.setMediationConfig(
    slotConfigs: List<SlotConfig>,
) {
    getLocalExtraParameter(slotConfigs, MaxAdFormat.REWARDED).forEach { (key, value) ->
        setLocalExtraParameter(key, value)
    }
}


/**
 * Slots are awaited one after another. With two Amazon slots of 1000 ms each, the call can take
 * about 2000 ms. It returns an empty list when no slot yields a bid.
 */
internal suspend fun getLocalExtraParameter(
    slotConfigs: List<SlotConfig>,
    format: MaxAdFormat,
) = mutableListOf<Pair<String, Any?>>().apply {
    slotConfigs.forEach {
        when (it) {
            is SlotConfig.AmazonSlot -> {
                if (!amazonSdkAvailable) {
                    logInternal("AmazonAdLoader", "Amazon SDK is not available")
                    // Skips only this slot; the remaining slots are still processed.
                    return@forEach
                }
                val slotUuid = it.slotUuid
                val timeoutMs = it.timeoutMs
                val keyValue = when {
                    format == MaxAdFormat.INTERSTITIAL -> {
                        // A null or unrecognized interstitialType falls back to the static
                        // interstitial size.
                        val dtbAdSize = when (it.interstitialType) {
                            "static" -> DTBAdSize.DTBInterstitialAdSize(slotUuid)
                            "video" -> DTBAdSize.DTBVideo(320, 480, slotUuid)
                            else -> DTBAdSize.DTBInterstitialAdSize(slotUuid)
                        }
                        AmazonInterstitialLoader.load(dtbAdSize, timeoutMs)
                    }

                    format == MaxAdFormat.REWARDED -> {
                        val dtbAdSize = DTBAdSize.DTBVideo(320, 480, slotUuid)
                        AmazonRewardedLoader.load(dtbAdSize, timeoutMs)
                    }

                    format == MaxAdFormat.BANNER -> {
                        val dtbAdSize = DTBAdSize(320, 50, slotUuid)
                        // withTimeoutOrNull yields null when the bid takes longer than timeoutMs,
                        // so a slow banner bid adds nothing.
                        withTimeoutOrNull(timeoutMs) { dtbAdSize.loadAmazonBid() }
                    }

                    format == MaxAdFormat.LEADER -> {
                        val dtbAdSize = DTBAdSize(728, 90, slotUuid)
                        withTimeoutOrNull(timeoutMs) { dtbAdSize.loadAmazonBid() }
                    }

                    format == MaxAdFormat.MREC -> {
                        val dtbAdSize = DTBAdSize(300, 250, slotUuid)
                        withTimeoutOrNull(timeoutMs) { dtbAdSize.loadAmazonBid() }
                    }

                    else -> null
                }
                // Formats other than the five handled above also give null and add no parameter.
                if (keyValue != null) {
                    add(keyValue)
                }

            }
        }
    }
}

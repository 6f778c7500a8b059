/*
 * Gives each AdType the upper-case name used in analytics parameters, with Rewarded reported as
 * REWARDED_VIDEO.
 */
package com.appodeal.ads.analytics.impl

import com.appodeal.ads.modules.common.internal.adtype.AdType

internal fun AdType.toAnalyticsName(): String {
    return when (this) {
        AdType.Banner -> "BANNER"
        AdType.Mrec -> "MREC"
        AdType.Interstitial -> "INTERSTITIAL"
        AdType.Rewarded -> "REWARDED_VIDEO"
        AdType.Native -> "NATIVE"
    }
}

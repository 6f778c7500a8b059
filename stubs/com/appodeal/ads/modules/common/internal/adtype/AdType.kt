// Stand-in for the ad SDK (not served here): its ad formats.
package com.appodeal.ads.modules.common.internal.adtype

enum class AdType(val displayName: String) {
    Banner("Banner"), Mrec("MREC"), Interstitial("Interstitial"), Rewarded("Rewarded video"), Native("Native")
}

/*
 * Describes a mediation slot; AmazonSlot holds the Amazon slot UUID, bid timeout and optional
 * interstitial type.
 */
package com.appodeal.ads.adapters.applovin_max.mediation

internal sealed interface SlotConfig {

    data class AmazonSlot(val slotUuid: String, val timeoutMs: Long, val interstitialType: String?) : SlotConfig {
        override fun toString(): String =
            "Amazon(slotUuid=$slotUuid, timeoutMs=$timeoutMs, interstitialType=$interstitialType)"
    }
}

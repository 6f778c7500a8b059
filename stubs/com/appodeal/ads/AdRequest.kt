// Stand-in for the ad SDK (not served here): one ad request of a waterfall and its ad units.
package com.appodeal.ads

import com.appodeal.ads.modules.common.internal.adtype.AdType

class AdRequest(
    val type: AdType,
    val impressionId: String,
    val parent: AdRequest? = null,
) {
    val isMain: Boolean get() = parent == null
}

enum class RequestResult {
    SUCCESSFUL, NOFILL, TIMEOUT_REACHED, EXCEPTION, UNDEFINED_ADAPTER, INCORRECT_ADUNIT, INVALID_ASSETS,
    UNRECOGNIZED, CANCELED, INCORRECT_CREATIVE, NOT_LOADED
}

class AdUnit(
    val status: String,
    val adUnitName: String?,
    val ecpm: Double,
    private val precache: Boolean = false,
) {
    var requestResult: RequestResult = RequestResult.NOT_LOADED

    fun isPrecache(): Boolean = precache
}

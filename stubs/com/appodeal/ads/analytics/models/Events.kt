// Stand-in for the ad SDK (not served here): the analytics events its pieces report.
package com.appodeal.ads.analytics.models

import com.appodeal.ads.modules.common.internal.adtype.AdType

sealed interface Event

sealed class WaterfallType(val code: String) {
    object Main : WaterfallType("main")
    object Precache : WaterfallType("precache")
    class PostBid(val orderId: Int) : WaterfallType("postbid_$orderId")
}

sealed class WaterfallResult {
    class Loaded(val ecpm: Double) : WaterfallResult()
    object NoFill : WaterfallResult()
}

enum class ShowResult(val code: String) { SUCCESSFUL("SUCCESSFUL"), NOT_LOADED("NOT_LOADED"), NOT_INITIALIZED("NOT_INITIALIZED") }

sealed class PublicApiEvent : Event {
    object SdkApiInitialized : PublicApiEvent()
    class SdkApiCache(val adType: AdType) : PublicApiEvent()
    class SdkApiCanShow(val adType: AdType, val result: ShowResult) : PublicApiEvent()
    class SdkApiHide(val adType: AdType) : PublicApiEvent()
    class SdkApiShow(val adType: AdType, val result: ShowResult) : PublicApiEvent()
    class SdkApiIsLoaded(val adType: AdType, val isLoaded: Boolean) : PublicApiEvent()
}

sealed class MediationEvent : Event {
    class WaterfallStart(val adType: AdType, val impressionId: String, val mainId: String) : MediationEvent()
    class WaterfallFinish(val adType: AdType, val impressionId: String, val mainId: String, val result: WaterfallResult) : MediationEvent()
    class WaterfallRoundStart(val waterfallType: WaterfallType, val adType: AdType, val impressionId: String, val mainId: String) : MediationEvent()
    class WaterfallRoundFinish(val waterfallType: WaterfallType, val adType: AdType, val impressionId: String, val mainId: String, val result: WaterfallResult) : MediationEvent()
    class WaterfallCancel(val adType: AdType, val impressionId: String, val mainId: String, val result: WaterfallResult) : MediationEvent()
}

class GeneralAdUnitParams(
    val waterfallType: WaterfallType,
    val adType: AdType,
    val impressionId: String,
    val adNetwork: String,
    val adUnitName: String,
    val ecpm: Double?,
)

enum class RevenuePrecision(val code: String) { EXACT("exact"), ESTIMATED("estimated") }

sealed class AdUnitsEvent(val adUnitParams: GeneralAdUnitParams) : Event {
    class AdUnitStart(adUnitParams: GeneralAdUnitParams) : AdUnitsEvent(adUnitParams)
    class AdUnitExpired(adUnitParams: GeneralAdUnitParams) : AdUnitsEvent(adUnitParams)
    class AdUnitRevenue(
        adUnitParams: GeneralAdUnitParams,
        val revenue: Double,
        val precision: RevenuePrecision?,
        val currency: String,
        val demandSource: String?,
    ) : AdUnitsEvent(adUnitParams)

    class AdUnitFinish(adUnitParams: GeneralAdUnitParams, val result: Result) : AdUnitsEvent(adUnitParams) {
        enum class Result(val code: String) {
            SUCCESSFUL("SUCCESSFUL"), NOFILL("NOFILL"), TIMEOUTREACHED("TIMEOUTREACHED"), EXCEPTION("EXCEPTION"),
            UNDEFINEDADAPTER("UNDEFINEDADAPTER"), INCORRECTADUNIT("INCORRECTADUNIT"), INVALIDASSETS("INVALIDASSETS"),
            UNRECOGNIZED("UNRECOGNIZED"), CANCELED("CANCELED"), INCORRECTCREATIVE("INCORRECTCREATIVE")
        }
    }
}

class AdImpressionParams(
    val adType: AdType,
    val impressionId: String,
    val placementId: String,
    val adNetwork: String,
    val adUnitName: String,
    val ecpm: Double?,
)

sealed class AdImpressionEvent(val adImpressionParams: AdImpressionParams) : Event {
    class AdShown(params: AdImpressionParams) : AdImpressionEvent(params)
    class AdViewRender(params: AdImpressionParams) : AdImpressionEvent(params)
    class AdClicked(params: AdImpressionParams) : AdImpressionEvent(params)
    class AdClosed(params: AdImpressionParams) : AdImpressionEvent(params)
    class AdRewarded(params: AdImpressionParams) : AdImpressionEvent(params)
    class AdShowFailed(params: AdImpressionParams, val networkError: String?, val appodealSdkError: String?) : AdImpressionEvent(params)
}

sealed class AppEvent : Event {
    object MemoryWarning : AppEvent()
}

sealed class SdkInternalEvent : Event {
    class SdkInternalCmp(val timestampStartMs: Long, val timestampFinishMs: Long) : SdkInternalEvent()
    class SdkInternalConfig(val timestampStartMs: Long, val timestampFinishMs: Long, val isRequestSuccessful: Boolean) : SdkInternalEvent()
    class SdkInternalInit(val timestampStartMs: Long, val timestampFinishMs: Long, val isRequestSuccessful: Boolean) : SdkInternalEvent()
    class SdkInternalGet(val adType: AdType, val timestampStartMs: Long, val timestampFinishMs: Long, val isRequestSuccessful: Boolean) : SdkInternalEvent()
    class SdkInternalPostBid(val adType: AdType, val timestampStartMs: Long, val timestampFinishMs: Long, val isRequestSuccessful: Boolean) : SdkInternalEvent()
    class SdkRender(val adType: AdType, val timestampStartMs: Long, val result: ShowResult) : SdkInternalEvent()
    class SdkInitializationFinished(val timestampStartMs: Long, val timestampFinishMs: Long) : SdkInternalEvent()
}

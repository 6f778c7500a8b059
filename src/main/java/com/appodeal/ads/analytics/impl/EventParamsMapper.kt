/*
 * Flattens an analytics Event into a map of string keys to parameter values by branching first on
 * the event's family and then on its subtype. Public API, mediation and internal SDK events each
 * build their own key set. Ad-unit and impression events share a common block of keys taken from
 * their params object, then append keys specific to the subtype. Ad types are rendered through
 * toAnalyticsName and flags as the strings TRUE or FALSE, and events without parameters come back
 * as an empty map.
 */
package com.appodeal.ads.analytics.impl

import com.appodeal.ads.analytics.models.AdImpressionEvent
import com.appodeal.ads.analytics.models.AdUnitsEvent
import com.appodeal.ads.analytics.models.AppEvent
import com.appodeal.ads.analytics.models.Event
import com.appodeal.ads.analytics.models.MediationEvent
import com.appodeal.ads.analytics.models.MediationEvent.WaterfallCancel
import com.appodeal.ads.analytics.models.MediationEvent.WaterfallFinish
import com.appodeal.ads.analytics.models.MediationEvent.WaterfallRoundFinish
import com.appodeal.ads.analytics.models.MediationEvent.WaterfallRoundStart
import com.appodeal.ads.analytics.models.MediationEvent.WaterfallStart
import com.appodeal.ads.analytics.models.PublicApiEvent
import com.appodeal.ads.analytics.models.PublicApiEvent.SdkApiCache
import com.appodeal.ads.analytics.models.PublicApiEvent.SdkApiCanShow
import com.appodeal.ads.analytics.models.PublicApiEvent.SdkApiHide
import com.appodeal.ads.analytics.models.PublicApiEvent.SdkApiInitialized
import com.appodeal.ads.analytics.models.PublicApiEvent.SdkApiIsLoaded
import com.appodeal.ads.analytics.models.PublicApiEvent.SdkApiShow
import com.appodeal.ads.analytics.models.SdkInternalEvent
import com.appodeal.ads.analytics.models.SdkInternalEvent.SdkInitializationFinished
import com.appodeal.ads.analytics.models.SdkInternalEvent.SdkInternalCmp
import com.appodeal.ads.analytics.models.SdkInternalEvent.SdkInternalConfig
import com.appodeal.ads.analytics.models.SdkInternalEvent.SdkInternalGet
import com.appodeal.ads.analytics.models.SdkInternalEvent.SdkInternalInit
import com.appodeal.ads.analytics.models.SdkInternalEvent.SdkInternalPostBid
import com.appodeal.ads.analytics.models.SdkInternalEvent.SdkRender
import com.appodeal.ads.analytics.models.WaterfallResult.Loaded
import com.appodeal.ads.analytics.models.WaterfallResult.NoFill

internal object EventParamsMapper {
    fun toParams(event: Event): Map<String, Any?> {
        // The nested whens yield a nullable map: SdkApiInitialized and every AppEvent produce
        // null, and the trailing orEmpty turns that into an empty map, so callers never receive
        // null.
        return when (event) {
            is PublicApiEvent -> when (event) {
                SdkApiInitialized -> null
                is SdkApiCache -> buildMap<String, Any?> {
                    // Cache and hide calls carry only the ad type; can-show and show also add the
                    // code of their result.
                    put("ad_type", event.adType.toAnalyticsName())
                }

                is SdkApiCanShow -> buildMap<String, Any?> {
                    put("ad_type", event.adType.toAnalyticsName())
                    put("result", event.result.code)
                }

                is SdkApiHide -> buildMap<String, Any?> {
                    put("ad_type", event.adType.toAnalyticsName())
                }

                is SdkApiShow -> buildMap<String, Any?> {
                    put("ad_type", event.adType.toAnalyticsName())
                    put("result", event.result.code)
                }

                is SdkApiIsLoaded -> buildMap<String, Any?> {
                    put("ad_type", event.adType.toAnalyticsName())
                    // isLoaded goes out as the string TRUE or FALSE under the same result key that
                    // show and can-show fill with a code.
                    put("result", event.isLoaded.toBoolean())
                }
            }

            is MediationEvent -> when (event) {
                is WaterfallStart -> buildMap<String, Any?> {
                    put("ad_type", event.adType.toAnalyticsName())
                    put("impid", event.impressionId)
                    put("main_id", event.mainId)
                }

                is WaterfallFinish -> buildMap<String, Any?> {
                    put("ad_type", event.adType.toAnalyticsName())
                    put("impid", event.impressionId)
                    put("main_id", event.mainId)
                    // The keys added depend on the outcome: Loaded with an ecpm of 1.5 adds result
                    // TRUE and ecpm 1.5, while NoFill adds only result FALSE and no ecpm key at
                    // all.
                    when (val waterfallResult = event.result) {
                        is Loaded -> {
                            put("result", "TRUE")
                            put("ecpm", waterfallResult.ecpm)
                        }

                        NoFill -> put("result", "FALSE")
                    }
                }

                is WaterfallRoundStart -> buildMap<String, Any?> {
                    // Round events add waterfall_type, taken from the round type's code, to the
                    // same keys that whole-waterfall events send.
                    put("waterfall_type", event.waterfallType.code)
                    put("ad_type", event.adType.toAnalyticsName())
                    put("impid", event.impressionId)
                    put("main_id", event.mainId)
                }

                is WaterfallRoundFinish -> buildMap<String, Any?> {
                    put("waterfall_type", event.waterfallType.code)
                    put("ad_type", event.adType.toAnalyticsName())
                    put("impid", event.impressionId)
                    put("main_id", event.mainId)
                    when (val waterfallResult = event.result) {
                        is Loaded -> {
                            put("result", "TRUE")
                            put("ecpm", waterfallResult.ecpm)
                        }

                        NoFill -> put("result", "FALSE")
                    }
                }

                is WaterfallCancel -> buildMap<String, Any?> {
                    // Cancel reports its result with the same TRUE, FALSE and ecpm rules as
                    // WaterfallFinish.
                    put("ad_type", event.adType.toAnalyticsName())
                    put("impid", event.impressionId)
                    put("main_id", event.mainId)
                    when (val waterfallResult = event.result) {
                        is Loaded -> {
                            put("result", "TRUE")
                            put("ecpm", waterfallResult.ecpm)
                        }

                        NoFill -> put("result", "FALSE")
                    }
                }
            }

            is AdUnitsEvent -> {
                // Every ad-unit event sends these six keys from its shared params. For finish
                // events, waterfall_type is the code of the Precache, Main or PostBid type chosen
                // by AdUnitFinishFactory.
                val networkParams = event.adUnitParams.let {
                    mapOf(
                        "waterfall_type" to it.waterfallType.code,
                        "ad_type" to it.adType.toAnalyticsName(),
                        "impid" to it.impressionId,
                        "adunit_name" to it.adUnitName,
                        "ecpm" to it.ecpm,
                        "network" to it.adNetwork,
                    )
                }
                // Start and expired events add nothing, and revenue events add four keys. A null
                // precision still appears as a precision key with a null value, because mapOf
                // keeps null values.
                val customParams = when (event) {
                    is AdUnitsEvent.AdUnitExpired -> emptyMap()
                    is AdUnitsEvent.AdUnitRevenue -> mapOf(
                        "revenue" to event.revenue,
                        "precision" to event.precision?.code,
                        "currency" to event.currency,
                        "demand_source" to event.demandSource
                    )

                    is AdUnitsEvent.AdUnitFinish -> mapOf("result" to event.result.code)
                    is AdUnitsEvent.AdUnitStart -> emptyMap()
                }

                // The two key sets do not overlap, so the sum is a plain union; if a key were
                // repeated, the right-hand custom value would win.
                networkParams + customParams
            }

            is AdImpressionEvent -> {
                // Impression events share these six keys, which include placement_id, absent from
                // ad-unit events, and leave out waterfall_type.
                val generalParams = event.adImpressionParams.let {
                    mapOf(
                        "ad_type" to it.adType.toAnalyticsName(),
                        "impid" to it.impressionId,
                        "placement_id" to it.placementId,
                        "network" to it.adNetwork,
                        "adunit_name" to it.adUnitName,
                        "ecpm" to it.ecpm,
                    )
                }
                // Only a failed show adds keys, carrying the network's error and the SDK's own
                // error side by side.
                val customParams = when (event) {
                    is AdImpressionEvent.AdClosed -> emptyMap()
                    is AdImpressionEvent.AdClicked -> emptyMap()
                    is AdImpressionEvent.AdRewarded -> emptyMap()
                    is AdImpressionEvent.AdShown -> emptyMap()
                    is AdImpressionEvent.AdViewRender -> emptyMap()

                    is AdImpressionEvent.AdShowFailed -> mapOf(
                        "network_error" to event.networkError,
                        "appodeal_sdk_error" to event.appodealSdkError
                    )
                }
                // As with ad-unit events, the custom keys never collide with the general ones, so
                // this sum simply merges them.
                generalParams + customParams
            }

            is AppEvent -> null

            is SdkInternalEvent -> when (event) {
                is SdkInternalCmp -> mapOf(
                    "timestamp_start" to event.timestampStartMs,
                    "timestamp_finish" to event.timestampFinishMs,
                )

                is SdkInternalConfig -> mapOf(
                    "timestamp_start" to event.timestampStartMs,
                    "timestamp_finish" to event.timestampFinishMs,
                    "result" to event.isRequestSuccessful.toBoolean()
                )

                is SdkInternalInit -> mapOf(
                    "timestamp_start" to event.timestampStartMs,
                    "timestamp_finish" to event.timestampFinishMs,
                    "result" to event.isRequestSuccessful.toBoolean()
                )

                is SdkInternalGet -> mapOf(
                    "ad_type" to event.adType.toAnalyticsName(),
                    "timestamp_start" to event.timestampStartMs,
                    "timestamp_finish" to event.timestampFinishMs,
                    "result" to event.isRequestSuccessful.toBoolean()
                )

                is SdkInternalPostBid -> mapOf(
                    "ad_type" to event.adType.toAnalyticsName(),
                    "timestamp_start" to event.timestampStartMs,
                    "timestamp_finish" to event.timestampFinishMs,
                    "result" to event.isRequestSuccessful.toBoolean()
                )

                is SdkRender -> mapOf(
                    "ad_type" to event.adType.toAnalyticsName(),
                    "timestamp_start" to event.timestampStartMs,
                    "result" to event.result.code
                )

                is SdkInitializationFinished -> mapOf(
                    "timestamp_start" to event.timestampStartMs,
                    "timestamp_finish" to event.timestampFinishMs,
                )
            }
        }.orEmpty()
    }

    /**
     * Renders a flag as TRUE or FALSE, the same strings the waterfall branches write as literals.
     * Internal SDK events use it for isRequestSuccessful and send their timestamps as raw
     * millisecond values, with SdkRender having no finish timestamp.
     */
    private fun Boolean.toBoolean(): String {
        return if (this) "TRUE" else "FALSE"
    }
}

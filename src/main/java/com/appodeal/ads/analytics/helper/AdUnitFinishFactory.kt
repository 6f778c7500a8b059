/*
 * Builds the AdUnitFinish analytics event for one ad unit of a request. It first classifies the
 * waterfall the unit ran in, then copies request and unit fields into GeneralAdUnitParams, and
 * finally translates the unit's RequestResult into the event's own result enum.
 */
package com.appodeal.ads.analytics.helper

import com.appodeal.ads.AdRequest
import com.appodeal.ads.AdUnit
import com.appodeal.ads.RequestResult
import com.appodeal.ads.analytics.models.AdUnitsEvent
import com.appodeal.ads.analytics.models.GeneralAdUnitParams
import com.appodeal.ads.analytics.models.WaterfallType

internal object AdUnitFinishFactory {

    fun toAdUnitFinish(adRequest: AdRequest, adUnit: AdUnit): AdUnitsEvent.AdUnitFinish {
        // Precache is checked first, so a precache unit is tagged Precache even on a main request;
        // only other units fall through to the main or post-bid cases.
        val waterfallType = if (adUnit?.isPrecache() == true) {
            WaterfallType.Precache
        } else if (adRequest.isMain) {
            WaterfallType.Main
        } else {
            // orderId of main Slot is 0
            var orderId = 0
            // Counts the request's ancestors: a request whose parent is the main request gets
            // PostBid(1), and a request one level below that gets PostBid(2).
            var parent = adRequest.parent
            while (parent != null) {
                orderId++
                parent = parent.parent
            }

            WaterfallType.PostBid(orderId)
        }

        // The network field is filled from adUnit.status, and a missing unit name is sent as an
        // empty string rather than null.
        val generalParams = GeneralAdUnitParams(
            waterfallType = waterfallType,
            adType = adRequest.type,
            impressionId = adRequest.impressionId,
            adNetwork = adUnit.status,
            adUnitName = adUnit.adUnitName ?: "",
            ecpm = adUnit.ecpm,
        )

        return AdUnitsEvent.AdUnitFinish(
            adUnitParams = generalParams,
            result = when (adUnit.requestResult) {
                RequestResult.NOFILL -> AdUnitsEvent.AdUnitFinish.Result.NOFILL
                RequestResult.SUCCESSFUL -> AdUnitsEvent.AdUnitFinish.Result.SUCCESSFUL
                RequestResult.TIMEOUT_REACHED -> AdUnitsEvent.AdUnitFinish.Result.TIMEOUTREACHED
                RequestResult.EXCEPTION -> AdUnitsEvent.AdUnitFinish.Result.EXCEPTION
                RequestResult.UNDEFINED_ADAPTER -> AdUnitsEvent.AdUnitFinish.Result.UNDEFINEDADAPTER
                RequestResult.INCORRECT_ADUNIT -> AdUnitsEvent.AdUnitFinish.Result.INCORRECTADUNIT
                RequestResult.INVALID_ASSETS -> AdUnitsEvent.AdUnitFinish.Result.INVALIDASSETS
                RequestResult.UNRECOGNIZED -> AdUnitsEvent.AdUnitFinish.Result.UNRECOGNIZED
                RequestResult.CANCELED -> AdUnitsEvent.AdUnitFinish.Result.CANCELED
                RequestResult.INCORRECT_CREATIVE -> AdUnitsEvent.AdUnitFinish.Result.INCORRECTCREATIVE
                else -> AdUnitsEvent.AdUnitFinish.Result.NOFILL
            },
        )
    }
}

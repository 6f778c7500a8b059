package com.appodeal.ads.analytics

import com.appodeal.ads.AdRequest
import com.appodeal.ads.AdUnit
import com.appodeal.ads.RequestResult
import com.appodeal.ads.analytics.helper.AdUnitFinishFactory
import com.appodeal.ads.analytics.impl.EventParamsMapper
import com.appodeal.ads.analytics.models.MediationEvent
import com.appodeal.ads.analytics.models.PublicApiEvent
import com.appodeal.ads.analytics.models.WaterfallResult
import com.appodeal.ads.modules.common.internal.adtype.AdType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AnalyticsRulesTest {

    private fun finish(request: AdRequest, unit: AdUnit) = EventParamsMapper.toParams(AdUnitFinishFactory.toAdUnitFinish(request, unit))

    @Test
    fun anAdUnitsWaterfallTypeCountsItsRequestsParentsAndPrecacheComesFirst() {
        val main = AdRequest(AdType.Rewarded, "imp")
        val postBid = AdRequest(AdType.Rewarded, "imp", AdRequest(AdType.Rewarded, "imp", main))
        val unit = AdUnit("vast", null, 2.0).apply { requestResult = RequestResult.TIMEOUT_REACHED }

        assertEquals("main", finish(main, unit)["waterfall_type"])
        assertEquals("postbid_2", finish(postBid, unit)["waterfall_type"])
        assertEquals("precache", finish(postBid, AdUnit("vast", null, 2.0, precache = true))["waterfall_type"])

        val params = finish(main, unit)
        assertEquals("REWARDED_VIDEO", params["ad_type"])
        assertEquals("", params["adunit_name"])
        assertEquals("TIMEOUTREACHED", params["result"])
        assertEquals("NOFILL", finish(main, AdUnit("vast", "u", 2.0))["result"])
    }

    @Test
    fun resultsAreSentAsTheStringsReceiversRead() {
        val loaded = EventParamsMapper.toParams(MediationEvent.WaterfallFinish(AdType.Banner, "i", "m", WaterfallResult.Loaded(1.5)))
        assertEquals("TRUE", loaded["result"])
        assertEquals(1.5, loaded["ecpm"])
        val noFill = EventParamsMapper.toParams(MediationEvent.WaterfallFinish(AdType.Banner, "i", "m", WaterfallResult.NoFill))
        assertEquals("FALSE", noFill["result"])
        assertFalse(noFill.containsKey("ecpm"))
        assertEquals("FALSE", EventParamsMapper.toParams(PublicApiEvent.SdkApiIsLoaded(AdType.Mrec, false))["result"])
        assertEquals(emptyMap<String, Any?>(), EventParamsMapper.toParams(PublicApiEvent.SdkApiInitialized))
    }
}

package com.appodeal.ads.adapters.applovin_max

import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAdFormat
import com.appodeal.ads.adapters.applovin_max.mediation.SlotConfig
import com.appodeal.ads.adapters.applovin_max.mediation.amazon.FullscreenAdLoaderImpl
import com.appodeal.ads.adapters.applovin_max.mediation.getLocalExtraParameter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AmazonBidTimeoutTest {

    @After
    fun tearDown() {
        DTBAdRequest.bidDelayMs = 0
        DTBAdRequest.fill = true
    }

    @Test
    fun aBidSlowerThanItsSlotTimeoutAddsNothing() = runBlocking {
        DTBAdRequest.bidDelayMs = 400
        assertTrue(getLocalExtraParameter(listOf(SlotConfig.AmazonSlot("b", 50, null)), MaxAdFormat.BANNER).isEmpty())
        assertTrue(getLocalExtraParameter(listOf(SlotConfig.AmazonSlot("i", 50, "static")), MaxAdFormat.INTERSTITIAL).isEmpty())

        DTBAdRequest.bidDelayMs = 0
        val bid = getLocalExtraParameter(listOf(SlotConfig.AmazonSlot("b", 1000, null)), MaxAdFormat.BANNER).single()
        assertEquals("amazon_ad_response", bid.first)
        val interstitial = getLocalExtraParameter(listOf(SlotConfig.AmazonSlot("i", 1000, "static")), MaxAdFormat.INTERSTITIAL).single()
        assertTrue(interstitial.second.toString().contains("slot=i"))
    }

    @Test
    fun aFullScreenBidIsRetriedAfterATimeoutAndThenKept() = runBlocking {
        val loader = FullscreenAdLoaderImpl()
        val size = DTBAdSize.DTBVideo(320, 480, "v")
        DTBAdRequest.bidDelayMs = 400
        assertNull(loader.load(size, 50))

        DTBAdRequest.bidDelayMs = 0
        val first = loader.load(size, 1000)
        DTBAdRequest.fill = false
        assertSame(first, loader.load(size, 1000))
        assertEquals("amazon_ad_response", first!!.first)
    }

    @Test
    fun aRefusedBidIsHandedOnAsAnError() = runBlocking {
        DTBAdRequest.fill = false
        assertEquals("amazon_ad_error", getLocalExtraParameter(listOf(SlotConfig.AmazonSlot("m", 1000, null)), MaxAdFormat.MREC).single().first)
    }
}

package com.appodeal.ads

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.amazon.device.ads.DTBAdRequest
import com.applovin.mediation.ads.MaxAdView
import com.appodeal.ads.adapters.applovin_max.ApplovinMaxAdUnitParams
import com.appodeal.ads.adapters.applovin_max.ApplovinMaxMrec
import com.appodeal.ads.adapters.applovin_max.ApplovinMaxRewarded
import com.appodeal.ads.adapters.bidon.banner.BidonBanner
import com.appodeal.ads.adapters.bidon.banner.BidonBannerParams
import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdUnitParams
import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdapters
import com.appodeal.ads.adapters.iab.vast.interstitial.VastInterstitialAdapter
import com.appodeal.ads.adapters.iab.vast.rewarded_video.VastRewardedAdapter
import com.appodeal.ads.adapters.iab.vast.unified.VastAdParams
import com.appodeal.ads.analytics.Analytics
import com.explorestack.iab.mraid.j_2
import org.bidon.sdk.ads.banner.BannerView as BidonBannerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.LoopbackServer
import testing.idleUntil
import testing.resetAds

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {

    private val bannerId = 0x7f0a0002
    private lateinit var activity: Activity
    private lateinit var banner: BannerView
    private lateinit var server: LoopbackServer

    @Before
    fun setUp() {
        resetAds()
        server = LoopbackServer()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        banner = BannerView(activity).apply { id = bannerId }
        activity.setContentView(banner, ViewGroup.LayoutParams(-1, -2))
        Appodeal.setBannerViewId(bannerId)
    }

    @After
    fun tearDown() {
        server.close()
        BidonBannerView.fill = true
        DTBAdRequest.bidDelayMs = 0
    }

    private fun vast(vararg tags: String) =
        "<VAST version=\"4.1\"><Ad><InLine>${tags.joinToString("")}</InLine></Ad></VAST>"

    private fun reported(name: String, from: Int) = Analytics.all.drop(from).filter { it.name == name }

    @Test
    fun vastInterstitialPlaysAndSendsItsTrackers() {
        server.answer("/imp", "").answer("/done", "")
        val markup = vast(
            "<Impression>${server.url("/imp")}?ts=[TIMESTAMP]&amp;lat=[LIMITADTRACKING]</Impression>",
            "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"complete\">${server.url("/done")}</Tracking></TrackingEvents>",
            "<MediaFiles><MediaFile>https://cdn.example/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>",
        )
        Appodeal.setAdUnits(Appodeal.INTERSTITIAL, listOf(Appodeal.AdUnitConfig("vast", 2.0, ::VastInterstitialAdapter) { VastAdParams(markup) }))
        val from = Analytics.all.size
        Appodeal.initialize(activity, "key", Appodeal.INTERSTITIAL)
        idleUntil { Appodeal.isLoaded(Appodeal.INTERSTITIAL) }

        assertTrue(Appodeal.show(activity, Appodeal.INTERSTITIAL))
        val player = ShadowDialog.getLatestDialog()
        assertTrue(player.isShowing)
        idleUntil { server.requests.any { it.startsWith("GET /imp?ts=") } }
        assertTrue(server.requests.any { it.contains("lat=0") })
        player.dismiss()
        idleUntil { server.requests.any { it.startsWith("GET /done") } }

        assertEquals("SUCCESSFUL", reported("AdUnitFinish", from).first().params["result"])
        assertEquals(1, reported("AdShown", from).size)
        assertEquals(1, reported("AdClosed", from).size)
    }

    @Test
    fun vastWithoutMediaFailsTheUnitAndReportsTheErrorCode() {
        server.answer("/err", "")
        val markup = vast("<Error>${server.url("/err")}?code=[ERRORCODE]</Error>")
        Appodeal.setAdUnits(Appodeal.REWARDED_VIDEO, listOf(Appodeal.AdUnitConfig("vast", 2.0, ::VastRewardedAdapter) { VastAdParams(markup) }))
        val from = Analytics.all.size
        Appodeal.initialize(activity, "key", Appodeal.REWARDED_VIDEO)

        idleUntil { server.requests.any { it.startsWith("GET /err?code=403") } }
        idleUntil { reported("AdUnitFinish", from).isNotEmpty() }
        assertEquals("INVALIDASSETS", reported("AdUnitFinish", from).first().params["result"])
        assertFalse(Appodeal.isLoaded(Appodeal.REWARDED_VIDEO))
    }

    @Test
    fun mraidRewardedShowsTheCreativeAndRewardsOnClose() {
        val params = MraidAdUnitParams(null, "<html><body>ad</body></html>", "interstitial", true, false, 0, 5, 0)
        Appodeal.setAdUnits(Appodeal.REWARDED_VIDEO, listOf(Appodeal.AdUnitConfig("mraid", 3.0, { MraidAdapters.Rewarded() }) { params }))
        val from = Analytics.all.size
        Appodeal.initialize(activity, "key", Appodeal.REWARDED_VIDEO)
        idleUntil { Appodeal.isLoaded(Appodeal.REWARDED_VIDEO) }

        assertTrue(Appodeal.show(activity, Appodeal.REWARDED_VIDEO))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.dismiss()
        idleUntil { reported("AdClosed", from).isNotEmpty() }
        assertEquals(1, reported("AdRewarded", from).size)
    }

    @Test
    fun mraidWithoutCreativeOrMarkupIsAnIncorrectAdUnit() {
        val params = MraidAdUnitParams(" ", "  ", "inline", true, false, 0, 0, 50)
        Appodeal.setAdUnits(Appodeal.INTERSTITIAL, listOf(Appodeal.AdUnitConfig("mraid", 3.0, { MraidAdapters.Interstitial() }) { params }))
        val from = Analytics.all.size
        Appodeal.initialize(activity, "key", Appodeal.INTERSTITIAL)

        idleUntil { reported("AdUnitFinish", from).isNotEmpty() }
        assertEquals("INCORRECTADUNIT", reported("AdUnitFinish", from).first().params["result"])
    }

    @Test
    fun bannerFallsFromABidonNoFillToAnMraidView() {
        BidonBannerView.fill = false
        server.answer("/creative", "<html><body>banner</body></html>")
        val mraid = MraidAdUnitParams(server.url("/creative"), null, "inline", true, false, 0, 0, 50)
        Appodeal.setAdUnits(Appodeal.BANNER_VIEW, listOf(
            Appodeal.AdUnitConfig("bidon", 1.0, ::BidonBanner) { BidonBannerParams(it, 1.0) },
            Appodeal.AdUnitConfig("mraid", 0.5, { MraidAdapters.Banner() }) { mraid },
        ))
        val from = Analytics.all.size
        Appodeal.initialize(activity, "key", Appodeal.BANNER_VIEW)
        assertTrue(Appodeal.show(activity, Appodeal.BANNER_VIEW))

        idleUntil { banner.childCount == 1 }
        val view = banner.getChildAt(0) as j_2
        assertTrue(view.getChildAt(0) is WebView)
        assertEquals(listOf("NOFILL", "SUCCESSFUL"), reported("AdUnitFinish", from).map { it.params["result"] })
    }

    @Test
    fun maxMrecLoadsWithTheAmazonBidOfItsSlot() {
        val unit = ApplovinMaxAdUnitParams.withAmazonSlot(activity, "mrec", "slot-1", 1000, null)
        Appodeal.setAdUnits(Appodeal.MREC, listOf(Appodeal.AdUnitConfig("applovin", 1.0, ::ApplovinMaxMrec) { unit }))
        Appodeal.initialize(activity, "key", Appodeal.MREC)
        assertTrue(Appodeal.show(activity, Appodeal.MREC))

        idleUntil { banner.childCount == 1 }
        val view = banner.getChildAt(0) as MaxAdView
        assertTrue(view.localExtraParameters["amazon_ad_response"].toString().contains("slot-1"))
    }

    @Test
    fun maxRewardedLoadsThroughItsAmazonSlotAndRewards() {
        val unit = ApplovinMaxAdUnitParams.withAmazonSlot(activity, "rewarded", "slot-2", 1000, "video")
        Appodeal.setAdUnits(Appodeal.REWARDED_VIDEO, listOf(Appodeal.AdUnitConfig("applovin", 1.0, ::ApplovinMaxRewarded) { unit }))
        val from = Analytics.all.size
        Appodeal.initialize(activity, "key", Appodeal.REWARDED_VIDEO)
        idleUntil { Appodeal.isLoaded(Appodeal.REWARDED_VIDEO) }

        assertTrue(Appodeal.show(activity, Appodeal.REWARDED_VIDEO))
        ShadowDialog.getLatestDialog().dismiss()
        idleUntil { reported("AdRewarded", from).isNotEmpty() }
    }
}

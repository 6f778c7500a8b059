package com.renlarix.videoplayer.tracking

import com.renlarix.sdk.device.LocationData
import com.renlarix.sdk.device.lastKnownLocationData
import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VastMacrosTest {

    private val url = "http://127.0.0.1/t?e=[ERRORCODE]&ip=[DEVICEIP]&ifa=[IFA]&type=[IFATYPE]&ll=[LATLONG]" +
        "&lat=[LIMITADTRACKING]&mime=[MEDIAMIME]&reg=[REGULATIONS]&v=[VASTVERSIONS]&api=[APIFRAMEWORKS]" +
        "&ext=[EXTENSIONS]&ts=[TIMESTAMP]&x=[NOTAMACRO]"

    private fun params(filled: String) = filled.substringAfter('?').split('&').associate { it.substringBefore('=') to it.substringAfter('=') }

    @After
    fun tearDown() {
        VideoPlayerSettings.deviceIp = null
        VideoPlayerSettings.advertisingId = null
        VideoPlayerSettings.isLimitTrackingEnabled = false
        VideoPlayerSettings.supportedVideoContainers = listOf("video/mp4")
        VideoPlayerSettings.applicableDataRegulations = emptyList()
        lastKnownLocationData = null
    }

    @Test
    fun macrosTakeTheErrorAndThePlayersSettings() {
        VideoPlayerSettings.deviceIp = "10.0.0.7"
        VideoPlayerSettings.advertisingId = "ad-id"
        VideoPlayerSettings.supportedVideoContainers = listOf("video/mp4", "video/webm")
        VideoPlayerSettings.applicableDataRegulations = listOf(VideoPlayerSettings.DataRegulation.GDPR)
        lastKnownLocationData = LocationData(51.5, -0.12)

        val p = params(VastEventTracker().fillMacros(url, VastError(402)))
        assertEquals("402", p["e"])
        assertEquals("10.0.0.7", p["ip"])
        assertEquals("ad-id", p["ifa"])
        assertEquals("aaid", p["type"])
        assertEquals("51.5,-0.12", p["ll"])
        assertEquals("0", p["lat"])
        assertEquals("video%2Fmp4%2Cvideo%2Fwebm", p["mime"])
        assertEquals("gdpr", p["reg"])
        assertEquals("2,3,4", p["v"])
        assertEquals("5%2C6", p["api"])
        assertEquals("AdVerifications", p["ext"])
        assertTrue(p["ts"]!!.matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d%3A\\d\\d%3A\\d\\d\\.\\d{3}.*")))
        assertEquals("[NOTAMACRO]", p["x"])
    }

    @Test
    fun missingValuesAndLimitedTrackingHaveTheirOwnCodes() {
        VideoPlayerSettings.isLimitTrackingEnabled = true
        VideoPlayerSettings.supportedVideoContainers = emptyList()
        lastKnownLocationData = LocationData(51.5, -0.12)

        val p = params(VastEventTracker().fillMacros(url, null))
        assertEquals("-1", p["e"])
        assertEquals("-1", p["ip"])
        assertEquals("-1", p["ifa"])
        assertEquals("-2", p["ll"])
        assertEquals("1", p["lat"])
        assertEquals("-1", p["mime"])
        assertEquals("", p["reg"])
    }
}

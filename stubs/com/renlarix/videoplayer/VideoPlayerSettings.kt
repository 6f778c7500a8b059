// Stand-in for the video player of the MobileFuse network (not served here): the device and
// player facts the VAST macros report, set by the host (or a run/test) before ads play.
package com.renlarix.videoplayer

object VideoPlayerSettings {

    enum class ApiFramework(val value: Int) { VPAID_1(1), VPAID_2(2), MRAID_1(3), MRAID_2(5), MRAID_3(6), OMID_1(7) }

    enum class VastVersion(private val value: String) {
        V2("2"), V3("3"), V4("4");

        override fun toString() = value
    }

    enum class DataRegulation(private val value: String) {
        COPPA("coppa"), GDPR("gdpr"), CCPA("ccpa");

        override fun toString() = value
    }

    var supportedApiFrameworks: List<ApiFramework> = listOf(ApiFramework.MRAID_2, ApiFramework.MRAID_3)
    var supportedVideoContainers: List<String> = listOf("video/mp4")
    var supportedVastVersions: List<VastVersion> = VastVersion.values().toList()
    var applicableDataRegulations: List<DataRegulation> = emptyList()
    var deviceIp: String? = null
    var advertisingId: String? = null
    var isLimitTrackingEnabled: Boolean = false
}

/*
 * Holds the settings for a video playback test: player buffer thresholds, per-stage timeouts, the
 * list of test items, and the URLs, regexes and nested configurations used to fetch and parse
 * video info. Four mutable bitrate fields sit outside the constructor.
 */
package app.telemetry

/**
 * The bitrate vars are declared in the body, so the generated equals, hashCode, toString and copy
 * ignore them, and a copy starts them at 0.
 */
data class VideoConfig(
    @JvmField val bufferForPlaybackAfterRebufferMs: Int,
    @JvmField val bufferForPlaybackMs: Int,
    @JvmField val maxBufferMs: Int,
    @JvmField val minBufferMs: Int,
    @JvmField val testLength: Long,
    @JvmField val globalTimeoutMs: Long,
    @JvmField val initialisationTimeoutMs: Long,
    @JvmField val bufferingTimeoutMs: Long,
    @JvmField val seekingTimeoutMs: Long,
    @JvmField val tests: List<VideoConfigItem>,
    @JvmField val videoInfoRequestTimeoutMs: Long,
    @JvmField val youtubeUrlFormat: String,
    @JvmField val useExoplayerAnalyticsListener: Boolean,
    @JvmField val youtubeParserVersion: Int,
    @JvmField val innerTubeConfig: ConfigRecord,
    @JvmField val youtubeConsentUrl: String,
    @JvmField val youtubePlayerResponseRegex: String,
    @JvmField val youtubeConsentFormParamsRegex: String,
    @JvmField val adaptiveConfig: AdaptiveConfig,
    @JvmField val remoteUrlEndpoint: String,
) {
    /** The four bitrates (kbit/s) a test's player may be held to, first to fourth; no configuration sets them yet. */
    @JvmField var firstBitrateOption: Int = 0
    @JvmField var secondBitrateOption: Int = 0
    @JvmField var thirdBitrateOption: Int = 0
    @JvmField var fourthBitrateOption: Int = 0
}

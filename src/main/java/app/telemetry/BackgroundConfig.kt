package app.telemetry

/**
 * Settings for background collection, grouped in one immutable value; fields ending in Ms are
 * milliseconds.
 */
data class BackgroundConfig(
    val regexNrState: String,
    val ipCollectionEnabled: Boolean,
    val ipLookupUrl: String,
    val maxReportsPerUpload: Int,
    val targetDtDeltaInterval: Int,
    val cellInfoUpdaterMethod: Int,
    val ipFreshnessTimeMs: Long,
    val storeResultsForMaxMs: Long,
    val wifiIdentityCollectionEnabled: Boolean,
    val useTelephonyCallbackForApi31Plus: Boolean,
    val connectionTrackingEnabled: Boolean,
    val mmwaveDetectionMethod: Int,
    val loggingThreadFactoryEnabled: Boolean,
    val useFlagUpdateCurrentToCancelAlarms: Boolean,
    val connectionTrackingNrStatusEnabled: Boolean,
    val connectionLastTaskTimeEnabled: Boolean,
    val payloadEncryptionEnabled: Boolean,
) {
    /** Settings of the UDP server-response test. */
    @JvmField
    var serverResponseConfig: ServerResponseConfig = ServerResponseConfig()

    /** Settings of the throughput tests: the download and upload test items. */
    @JvmField
    var throughputTestConfig: ThroughputTestConfig = ThroughputTestConfig(ArrayList(), ArrayList())

    /** The most a location fix may age (ms) and still count as recent. */
    @JvmField
    var locationMaxAge: Long = 0L

    /** How far (m) a new location must lie from the last one a task used to count as improved. */
    @JvmField
    var minDistance: Long = 0L

    /** The low-data-transfer check's limits; with both at 0 it passes at once. */
    @JvmField
    var dataLimits: TestLimits = TestLimits(0L, 0L, 0L)

    /** Settings of the video test; null until a configuration gives them. */
    @JvmField
    var videoConfig: VideoConfig? = null
}

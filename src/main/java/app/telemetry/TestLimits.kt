package app.telemetry

/**
 * The low-data-transfer check's limits: the most the device may download and upload (thousands of
 * bytes per second, 0 for no limit) over a sample of sampleDurationMs.
 */
class TestLimits(
    @JvmField val maxDownloadRate: Long,
    @JvmField val maxUploadRate: Long,
    @JvmField val sampleDurationMs: Long
)

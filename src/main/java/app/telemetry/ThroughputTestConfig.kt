package app.telemetry

/**
 * Holds the download and upload settings for a throughput test; equality compares both lists by
 * content and order.
 */
class ThroughputTestConfig(
    val throughputDownloadTestConfigs: ArrayList<ThroughputDownloadTestConfig>,
    val throughputUploadTestConfigs: ArrayList<ThroughputUploadTestConfig>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ThroughputTestConfig

        if (throughputDownloadTestConfigs != other.throughputDownloadTestConfigs) return false
        if (throughputUploadTestConfigs != other.throughputUploadTestConfigs) return false

        return true
    }

    /**
     * Combines both list hashes so equal configs hash the same.
     */
    override fun hashCode(): Int {
        var result = throughputDownloadTestConfigs.hashCode()
        result = 31 * result + throughputUploadTestConfigs.hashCode()
        return result
    }

    override fun toString(): String {
        return "ThroughputTestConfig(throughputDownloadTestConfigs=$throughputDownloadTestConfigs, throughputUploadTestConfigs=$throughputUploadTestConfigs)"
    }


}

package app.telemetry

/**
 * Hears one throughput test: its start, its result, or its failure.
 */
interface ThroughputCallback {
    fun onTestStart()

    fun onTestComplete(testResult: ThroughputDownloadTestResult)

    fun onTestError()
}

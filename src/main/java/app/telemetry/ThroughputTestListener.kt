package app.telemetry

/**
 * Hears a server-response test start and its result.
 */
interface ThroughputTestListener {
    fun onStart()

    fun onResult(testResult: ThroughputTestResult)
}

/*
 * Runs one throughput download test as a job and reports its result. start picks a server plan and
 * maps its size profile to a file suffix, stream count and download size. It then runs the
 * download through NetworkHelper and turns the filled TestMetrics into a
 * ThroughputDownloadTestResult. The job registers itself as the test session, so the callbacks
 * store that result and count down resultLatch, which start waits on before reporting. buildResult
 * merges the result with job identity, clock time and connection-change state into a
 * ThroughputDownloadResult2. That is sent once as a partial result and once as a final result,
 * around super.finish.
 */
package app.telemetry

import android.content.Context
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CountDownLatch
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import org.json.JSONException
import app.telemetry.ErrorCode as TestStatus
import app.telemetry.TestSizeProfile as TestSize
import app.telemetry.TestSizeProfile as TestType

/**
 * Constructor parameters other than context, config and clock are passed only to BaseJob.
 */
class ThroughputDownloadJob(
    val context: Context,
    val config: JobEnvironment,
    val clock: ElapsedClock,
    store: JobDataSource,
    policy: JobConfigProvider,
    handler: NetworkInfoProvider,
    listener: JobStateStore,
    reporter: JobResultMapper
) : BaseJob(store, policy, clock, handler, listener, reporter), ThroughputCallback {
    /**
     * Used as the response type and as the key passed to the result listener for both partial and
     * final results.
     */
    val jobType: String = "THROUGHPUT_DOWNLOAD"
    val jobName: String = "ThroughputDownloadJob"

    override fun getResponseType(): String = jobType
    /**
     * start sets this to a default-valued result before the test runs, so on the error path the
     * reported values are those defaults, such as testSize -1 and speed 0.0.
     */
    lateinit var throughputDownloadResult: ThroughputDownloadTestResult
    lateinit var throughputTest: Dependencies
    /**
     * Counted down by onTestComplete or onTestError. Its count is one and it is never reset, so
     * once it reaches zero every later await on this instance returns at once.
     */
    val resultLatch = CountDownLatch(1)

    override fun onTestStart() {
        reportEvent("START")
    }

    /**
     * Stores the result before counting down, so start reads this result once its await returns.
     */
    override fun onTestComplete(testResult: ThroughputDownloadTestResult) {
        throughputDownloadResult = testResult
        reportEvent("STOP")
        resultLatch.countDown()
    }

    /**
     * Leaves throughputDownloadResult untouched, so start reports whatever it held, normally the
     * defaults set at the start of start.
     */
    override fun onTestError() {
        reportEvent("ERROR")
        resultLatch.countDown()
    }

    @Throws(
        IOException::class, InterruptedException::class, InvalidKeyException::class,
        NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class,
        NoSuchPaddingException::class, JSONException::class
    )
    /**
     * In both branches below, the session callback is called before resultLatch.await, so the
     * count-down has already happened when start reaches the await.
     */
    override fun start(
        timestamp: Long,
        port: String,
        domain: String,
        resumed: Boolean
    ) {
        super.start(timestamp, port, domain, resumed)
        var testSizeEnum: TestSize
        var size = 0
        val testConfiguration = currentTask().config.throughputTestConfig
        throughputDownloadResult = ThroughputDownloadTestResult()
        val store = config.threadRegistry
        val messageEngine = config.threadFactory
        // Setting this job as session routes onTestStart, onTestComplete and onTestError back to
        // this instance.
        throughputTest = Dependencies(testConfiguration, store, messageEngine)
        throughputTest.session = this
        val dependencies = throughputTest
        val appContext = context
        val plans = dependencies.engine.throughputDownloadTestConfigs.toList()
        // A null plan means no server plan was selected. The test then ends at once with an error
        // callback and no download.
        val plan = TestSelector.select(plans)
        if (plan == null) {
            dependencies.session?.let {
                TestStatus.ERROR.code
                it.onTestError()
            }
        } else {
            var testSize: String = ""
            var downloadSize = 0
            // TestType and TestSize are both aliases of TestSizeProfile, so each branch picks the
            // same constant as plan.type. A type with no branch leaves the suffix empty and both
            // counts at zero, so the download is requested from plan.url itself with size 0.
            when (plan.type) {
                TestType.MICRO_TEST -> {
                    testSizeEnum = TestSize.MICRO_TEST
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }
                TestType.SMALL_TEST -> {
                    testSizeEnum = TestSize.SMALL_TEST
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }
                TestType.MEDIUM_TEST -> {
                    testSizeEnum = TestSize.MEDIUM_TEST
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }
                TestType.MEDIUM_LARGE_TEST -> {
                    testSizeEnum = TestSize.MEDIUM_LARGE_TEST
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }
                TestType.THREE_ONE -> {
                    testSizeEnum = TestSize.THREE_ONE
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }
                TestType.LARGE_TEST -> {
                    testSizeEnum = TestSize.LARGE_TEST
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.HUGE_TEST -> {
                    testSizeEnum = TestSize.HUGE_TEST
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.CONTINUOUS_TEST -> {
                    testSizeEnum = TestSize.CONTINUOUS_TEST
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.MASSIVE_TEST2010 -> {
                    testSizeEnum = TestSize.MASSIVE_TEST2010
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.MASSIVE_TEST3015 -> {
                    testSizeEnum = TestSize.MASSIVE_TEST3015
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.MASSIVE_TEST5025 -> {
                    testSizeEnum = TestSize.MASSIVE_TEST5025
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.MASSIVE_TEST205 -> {
                    testSizeEnum = TestSize.MASSIVE_TEST205
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.MASSIVE_TEST305 -> {
                    testSizeEnum = TestSize.MASSIVE_TEST305
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.MASSIVE_TEST505 -> {
                    testSizeEnum = TestSize.MASSIVE_TEST505
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.MASSIVE_TEST3010 -> {
                    testSizeEnum = TestSize.MASSIVE_TEST3010
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.MASSIVE_TEST5010 -> {
                    testSizeEnum = TestSize.MASSIVE_TEST5010
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.NR_NSA_TEST_10_1 -> {
                    testSizeEnum = TestSize.NR_NSA_TEST_10_1
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.NR_NSA_TEST_20_1 -> {
                    testSizeEnum = TestSize.NR_NSA_TEST_20_1
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.NR_NSA_TEST_30_1 -> {
                    testSizeEnum = TestSize.NR_NSA_TEST_30_1
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.NR_NSA_TEST_50_1 -> {
                    testSizeEnum = TestSize.NR_NSA_TEST_50_1
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.CONTINUOUS_TEST_100_50 -> {
                    testSizeEnum = TestSize.CONTINUOUS_TEST_100_50
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.CONTINUOUS_TEST_1000_50 -> {
                    testSizeEnum = TestSize.CONTINUOUS_TEST_1000_50
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.TWO_TWO -> {
                    testSizeEnum = TestSize.TWO_TWO
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.FIVE_TWO -> {
                    testSizeEnum = TestSize.FIVE_TWO
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.TEN_TWO -> {
                    testSizeEnum = TestSize.TEN_TWO
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.FIVE_FIVE -> {
                    testSizeEnum = TestSize.FIVE_FIVE
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }

                TestType.TEN_TEN -> {
                    testSizeEnum = TestSize.TEN_TEN
                    testSize = testSizeEnum.fileSuffix()
                    size = testSizeEnum.streamCount()
                    downloadSize = testSizeEnum.downloadSize()
                }
                else -> {}
            }

            // TestMetrics is created with the ERROR code as its status value before runDownload
            // fills it in.
            val code = TestStatus.ERROR
            code.code
            val testSizeBytes = downloadSize.toLong()
            dependencies.session?.onTestStart()
            val statusCode = code.code
            val measurement = TestMetrics(statusCode, testSizeBytes, size)
            val uid = NetUtils.getUid(appContext)
            val writeResult = NetworkHelper.lookup(uid)
            // ContextHolder is set just before runDownload, which runs with this uid and the
            // lookup result.
            ContextHolder.context = appContext
            measurement.serverName = plan.name
            // The file URL is the plan URL followed by the size profile's suffix. The measurement,
            // thread store and test config are passed along for the download to fill.
            NetworkHelper.runDownload(uid, writeResult, downloadSize, plan.url + testSize, plan.host, measurement, dependencies.store, dependencies.config)
            // testServer holds the server host and IP joined by NetUtils.joinArray, host first.
            val statusStr = measurement.let { logs -> arrayOf(logs.serverHost, logs.serverIp) }.let { NetUtils.joinArray(it) }
            val result = ThroughputDownloadTestResult(
                speed = measurement.speed,
                throughputAverage = measurement.throughputAverage,
                testServer = statusStr,
                testSize = testSizeBytes,
                tpStatus = measurement.tpStatus,
                dnsLookupTime = measurement.dnsLookupTime,
                ttfa = measurement.ttfa,
                ttfb = measurement.ttfb,
                diagnosticAws = measurement.diagnosticAws,
                awsEdgeLocationDownload = measurement.awsEdgeLocationDownload,
                awsXCacheDownload = measurement.awsXCacheDownload,
                samplingTimes = measurement.samplingTimes,
                samplingCumulativeBytes = measurement.samplingCumulativeBytes
            )
            dependencies.session?.onTestComplete(result)
        }
        // Reached after either branch has counted down.
        resultLatch.await()

        // Each buildResult call reads the clock and connection state again. The partial result is
        // built before super.finish and the final one after it, so their timestamps and tpStatus
        // may differ.
        resultListener?.onPartialResult(jobType, buildResult(throughputDownloadResult, metadataProvider.metadata()))

        super.finish(timestamp, port)
        val finalResult = buildResult(throughputDownloadResult, metadataProvider.metadata())
        resultListener?.onFinalResult(jobType, finalResult)
    }

    /**
     * Copies result fields into a ThroughputDownloadResult2, next to task identity and the current
     * clock time. The second argument is passed as the last constructor value. Sampling lists are
     * joined into single strings by NetUtils.joinList, and a null list stays null.
     */
    fun buildResult(result: ThroughputDownloadTestResult, clientId: String): ThroughputDownloadResult2 {
        result.toString()

        val timestamps = result.samplingTimes?.let { NetUtils.joinList(it) }
        val cumulativeBytes = result.samplingCumulativeBytes?.let { NetUtils.joinList(it) }
        val plmnId = resultId()
        val collectionId = taskId
        val type = taskName()
        val timeStamp = clock.currentTimeMillis()
        val modemId = dataEndpoint
        val speed = result.speed
        val throughputAverage = result.throughputAverage
        val testServer = result.testServer
        val diagnosticAws = result.diagnosticAws
        val testSize = result.testSize
        // A network change during the test overrides the measured status
        val tpStatus = if (connectionChanged) TestStatus.CONNECTION_CHANGED.code else result.tpStatus
        val dnsLookupTime = result.dnsLookupTime
        val ttfa = result.ttfa
        val ttfb = result.ttfb
        val awsEdgeLocationDownload = result.awsEdgeLocationDownload
        val awsXCacheDownload = result.awsXCacheDownload

        // Arguments are positional, with a null filling one slot between cumulativeBytes and
        // clientId, so their order must match the constructor.
        val throughputDownloadResult2 = ThroughputDownloadResult2(
            plmnId,
            collectionId,
            type,
            timeStamp,
            modemId,
            jobType,
            speed,
            throughputAverage,
            testServer,
            diagnosticAws,
            testSize,
            tpStatus,
            dnsLookupTime,
            ttfa,
            ttfb,
            awsEdgeLocationDownload,
            awsXCacheDownload,
            timestamps,
            cumulativeBytes,
            null,
            clientId
        )
        return throughputDownloadResult2
    }

    /**
     * Only delegates to BaseJob; no test state is reset here.
     */
    override fun stop(timestamp: Long, port: String) {
        super.stop(timestamp, port)
    }
}

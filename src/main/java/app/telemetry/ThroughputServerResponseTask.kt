/*
 * Runs a UDP server-response measurement as a job and turns it into result items. executeTest
 * picks the server nearest the last device location, or the configured default host, and sends and
 * receives packets through a UdpLatencyTest, polling the tester's shared state under its monitor.
 * It then packs the measurement into a ThroughputTestResult and hands it to onResult through the
 * runner's listener. onResult stores the result and releases a one-shot latch, which executeTest
 * awaits before it emits the partial result, completes the task and emits the final result.
 */
package app.telemetry

import android.content.Context
import android.location.Location
import android.os.SystemClock
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future

class ThroughputServerResponseTask(context: Context, environment: JobEnvironment, clock: ElapsedClock, dataSource: JobDataSource, configProvider: JobConfigProvider, networkInfoProvider: NetworkInfoProvider, stateStore: JobStateStore, sessionController: SessionController, resultMapper: JobResultMapper) : BaseJob(dataSource, configProvider, clock, networkInfoProvider, stateStore, resultMapper), ThroughputTestListener {

    /**
     * executeTest first sets this to an empty result, and onResult later replaces it, so reading
     * it before executeTest has run throws.
     */
    public lateinit var throughputServerResponseTestResult: ThroughputTestResult
    private val responseType: String = "THROUGHPUT_SERVER_RESPONSE"
    public val jobName: String = "ThroughputServerResponseJob"

    public var serverTest: ExecutorConfig? = null
    private val context: Context = context
    /**
     * The count is one: onResult counts it down once and executeTest awaits it, so on a second run
     * with the same instance the await no longer blocks.
     */
    private val stopLatch: CountDownLatch = CountDownLatch(1)

    private val environment: JobEnvironment = environment
    private val clock: ElapsedClock = clock
    private val sessionController = sessionController

    public override fun onStart() {
        reportEvent("START")
    }

    /**
     * Reached from executeTest through runner.listener, which is set to this object, so the stored
     * result is the one that buildResult later reads.
     */
    public override fun onResult(testResult: ThroughputTestResult) {
        this.throughputServerResponseTestResult = testResult
        reportEvent("STOP")
        this.stopLatch.countDown()
    }

    public override fun finish(jobResultIndex: Long, jobId: String) {
        super.finish(jobResultIndex, jobId)
    }

    public override fun executeTest(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.executeTest(taskId, taskName, dataEndpoint, isManualExecution)
        // Read only after super.executeTest has run with the task's id, name and endpoint.
        val serverResponseConfig = currentTask().config.serverResponseConfig

        // Gives the lateinit field a value before any path reads it, even one that never reaches
        // onResult.
        this.throughputServerResponseTestResult = ThroughputTestResult()

        val runner = ExecutorConfig(serverResponseConfig, this.sessionController, environment.threadRegistry, this.environment.threadFactory)
        // Assigned through the class name, so the port is shared by every UdpLatencyTest rather
        // than set on the tester made below.
        UdpLatencyTest.port = serverResponseConfig.port
        this.serverTest = runner
        // This routes the result handed over near the end of executeTest back into onResult.
        runner.listener = this
        ContextHolder.context = context
        this.onStart()

        // Pick the server closest to the last known device location; otherwise use the configured default host.
        // Coordinates of -32768 are treated as absent.
        val lastLocation = runner.sessionManager.getState()
        val serverConfig = runner.scheduler
        val servers = serverConfig.servers
        var closestServer: ServerResponseTestServer? = null
        if (servers != null) {
            var deviceLocation: Location? = null
            try {
                if (servers.isNotEmpty() && lastLocation != null) {
                    val location = Location("LastDevLoc")
                    location.latitude = lastLocation.latitude
                    location.longitude = lastLocation.longitude
                    // A coordinate equal to -32768 counts as missing, so such a location is
                    // dropped and the default host is used.
                    if (location.latitude != -32768.0 && location.longitude != -32768.0 && LocationValidator.isValid(location)) {
                        deviceLocation = location
                    }
                }
            } catch (e: Exception) {
                deviceLocation = null
            }
            if (deviceLocation != null) {
                // Example: with valid servers at 120000 m and 40000 m from the device, the first
                // becomes closest, then the second replaces it because 40000 is smaller.
                var shortestDistance = Double.MAX_VALUE
                try {
                    for (server in servers) {
                        if (server.latitude != -32768.0 && server.longitude != -32768.0) {
                            val serverLocation = Location("Server Loc")
                            serverLocation.latitude = server.latitude
                            serverLocation.longitude = server.longitude
                            if (LocationValidator.isValid(serverLocation)) {
                                val distance = serverLocation.distanceTo(deviceLocation).toDouble()
                                if (distance < shortestDistance) {
                                    closestServer = server
                                    shortestDistance = distance
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Keep the closest server found so far.
                }
            }
        }
        // Falls back to defaultHost when there is no usable device location, the server list is
        // null or empty, or no server has valid coordinates.
        val host = if (closestServer != null) closestServer.server else serverConfig.defaultHost

        // perform the test and store the results in the measurement.
        val tester = UdpLatencyTest()
        val threadRegistry = runner.threadTracker
        val threadFactory = runner.threadFactory
        // Object.wait below must be called while holding the tester's monitor; without this block
        // it throws IllegalMonitorStateException.
        val measurement = synchronized(tester) {
            // The status starts as ERROR, so an exception caught by the generic handler leaves
            // ERROR in the result.
            val inProgress = ServerResponseMeasurement(serverConfig.packetCount, serverConfig.packetSize, serverConfig.packetInterval, host, ErrorCode.ERROR.code)
            tester.finished = false
            val callback = tester.PacketCallback()
            // A single-slot array read below as the sender's state: zero means not started, a
            // negative value means sending failed.
            tester.sendState = LongArray(1)
            val thread = Thread.currentThread()
            var future: Future<*>? = null
            var sender: UdpLatencyTest.PacketSender? = null
            try {
                threadRegistry.tagThread(thread)
                val socket = DatagramSocket()
                tester.socket = socket
                // Receives on this socket give up after 2000 ms.
                socket.soTimeout = 2000
                val lookupStart = SystemClock.elapsedRealtime()
                val address = InetAddress.getByName(host)
                // DNS time in milliseconds; an UnknownHostException here skips straight to
                // DNS_ERROR.
                inProgress.dnsLookupTime = (SystemClock.elapsedRealtime() - lookupStart).toInt()
                inProgress.hostAddress = address.hostAddress
                tester.startReceiver(serverConfig.packetCount, serverConfig.testDuration, serverConfig.packetSize, threadFactory)
                // Example: a start at 10000 ms and a testDuration of 5000 give a deadline of 15000
                // ms on the elapsed-realtime clock.
                val deadline = SystemClock.elapsedRealtime() + serverConfig.testDuration
                sender = UdpLatencyTest.PacketSender(tester.socket, address, serverConfig.packetCount, serverConfig.packetSize, serverConfig.packetInterval, callback, threadFactory)
                future = sender.start()
                // Poll until the receiver finishes, sending fails or the test duration runs out.
                while (true) {
                    if (tester.finished) {
                        val errorStatus = ErrorCode.ERROR
                        val storedStatus = tester.results.getInt("srtest_5", errorStatus.code)
                        val receiveTimes = tester.results.getLongArray("srtest_2")
                        // With no receive times, or a first receive time of zero, no timings are
                        // computed and the status comes from the stored "srtest_5" value, which
                        // defaults to ERROR.
                        if (receiveTimes == null || receiveTimes[0] == 0L) {
                            inProgress.status = storedStatus
                        } else {
                            val receiveData = tester.results.getIntArray("srtest_3")
                            inProgress.recordTimings(tester.sendState, receiveTimes, receiveData)
                            tester.computeResults(serverConfig, receiveTimes, tester.sendState, receiveData, inProgress)
                            // Only a measurement whose succeeded flag is set reports COMPLETED;
                            // otherwise the status becomes ERROR.
                            inProgress.status = if (inProgress.succeeded) ErrorCode.COMPLETED.code else errorStatus.code
                        }
                        break
                    }
                    val started = tester.sendState[0] != 0L
                    val failed = tester.sendState[0] < 0L
                    // Sleeps in 20 ms slices and releases the monitor while waiting, so the loop
                    // checks the finished flag, a failure or the deadline about every 20 ms.
                    if (SystemClock.elapsedRealtime() < deadline && !failed) {
                        (tester as Object).wait(20L)
                        continue
                    }
                    // Traced cases: a sendState of -3 gives SEND_PACKET_ERROR, -1 gives ERROR, 0
                    // (never started) gives ERROR, and a positive value past the deadline gives
                    // TIMEOUT.
                    inProgress.status = when {
                        failed && tester.sendState[0] != -1L -> ErrorCode.SEND_PACKET_ERROR.code
                        failed -> ErrorCode.ERROR.code
                        !started -> ErrorCode.ERROR.code
                        else -> ErrorCode.TIMEOUT.code
                    }
                    break
                }
            } catch (e: UnknownHostException) {
                inProgress.status = ErrorCode.DNS_ERROR.code
            } catch (e: SocketException) {
                inProgress.status = ErrorCode.SOCKET_OPEN_FAILURE.code
            } catch (e: Exception) {
                // Other failures keep the status set so far.
            } finally {
                // Cleanup runs on every path: receiving stops, the socket closes if still open,
                // the sender's future is cancelled, its executor shuts down, and the thread is
                // untagged.
                tester.stopReceiving()
                val socket = tester.socket
                if (socket != null && !socket.isClosed) {
                    socket.close()
                }
                // Passing false cancels without interrupting a sender task that is already
                // running.
                future?.cancel(false)
                if (sender != null) {
                    sender.executor.shutdown()
                }
                threadRegistry.untagThread(thread)
            }
            inProgress
        }

        // put the results in an actual result item.
        val throughputTestResult = ThroughputTestResult(
            measurement.packetLoss,
            measurement.jitter,
            measurement.medianLatency,
            measurement.maxLatency,
            measurement.minLatency,
            measurement.averageLatency,
            measurement.packetsSent,
            measurement.duplicatePackets,
            measurement.receiveDuration,
            measurement.packetsReceived,
            measurement.sendDuration,
            StringHelper.join(arrayOf(measurement.hostName, measurement.hostAddress)),
            measurement.packetCount,
            measurement.packetSize,
            measurement.packetInterval,
            measurement.status,
            measurement.dnsLookupTime,
            measurement.sendLog,
            measurement.receiveLog,
            measurement.errorLog
        )


        // This calls onResult on this object, which overwrites the empty result and counts the
        // latch down on the current thread.
        runner.listener?.onResult(testResult = throughputTestResult)
        // Returns at once because onResult has already counted the latch down on this same thread.
        this.stopLatch.await()
        // Each buildResult call takes a new System.currentTimeMillis(), so the partial and final
        // items carry different timestamps.
        this.resultListener?.onPartialResult(this.responseType, this.buildResult(this.throughputServerResponseTestResult, this.metadataProvider.metadata()))
        super.complete(taskId, taskName)
        val finalResult = this.buildResult(this.throughputServerResponseTestResult, this.metadataProvider.metadata())
        this.resultListener?.onFinalResult(this.responseType, finalResult)
    }

    /**
     * Generates the result item from the results of the test execution.
     */
    fun buildResult(throughputTestResult: ThroughputTestResult, metadata: String): ServerResponseResult {
        // The status slot is filled by a lambda invoked in place: when connectionChanged is set,
        // CONNECTION_CHANGED replaces the measured status.
        return ServerResponseResult(
            this.resultId(), this.taskId, this.taskName(), System.currentTimeMillis(), this.dataEndpoint, this.responseType,
            throughputTestResult.packetLoss, throughputTestResult.jitter, throughputTestResult.medianLatency, throughputTestResult.maxLatency, throughputTestResult.minLatency, throughputTestResult.averageLatency, throughputTestResult.packetsSent, throughputTestResult.duplicatePackets, throughputTestResult.receiveDuration, throughputTestResult.packetsReceived, throughputTestResult.sendDuration, throughputTestResult.hosts,
            throughputTestResult.packetCount, throughputTestResult.packetSize, throughputTestResult.packetInterval,
            {
                if (this.connectionChanged) ErrorCode.CONNECTION_CHANGED.code else throughputTestResult.status
            }.invoke(), throughputTestResult.dnsLookupTime, throughputTestResult.sendLog, throughputTestResult.receiveLog, throughputTestResult.errorLog, metadata
        )
    }

    /**
     * Returns the same label that tags the partial and final results.
     */
    public override fun getResponseType(): String {
        return responseType
    }
}

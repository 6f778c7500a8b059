package app.telemetry

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Runs HEAD requests one after another and records one TestResult per request, reporting each to
 * the listener as it completes.
 */
class UrlTestRunner constructor(val threadGuard: ThreadTracker, val clock: ElapsedClock) {
    var listener: Listener? = null
    val results = arrayListOf<TestResult>()

    fun runTests(cfgs: List<TestRequest>) {
        cfgs.map { it.url }.toString()
        listener?.onStarted()
        for (current in cfgs) {
            // Starts from code 501 and time -1, so a worker that never assigns a result still
            // leaves a recognisable placeholder.
            var result = TestResult(
                current.url,
                null,
                current.name,
                501,
                -1L,
                null,
                current.connectTimeout.toLong(),
                current.timeout.toLong()
            )
            // Both the thread join and the connect timeout come from the request, but only
            // connectTimeout is applied to the connection itself.
            val timeout = current.timeout.toLong()
            // Each test runs on its own thread so that it can be abandoned once the timeout has passed
            val worker = Thread {
                val initial = result
                current.toString()
                val thread = Thread.currentThread()
                var connection: HttpURLConnection? = null
                result = try {
                    threadGuard.tagThread(thread)
                    connection = openConnection(current)
                    // Only connect() is timed; the response code is read after endTime, so the
                    // time covers just connection setup.
                    val startTime = clock.nowMicros()
                    connection.connect()
                    val endTime = clock.nowMicros()
                    val time = endTime - startTime
                    // Example: 250000 microseconds becomes 250 ms; anything under 1000
                    // microseconds truncates to 0.
                    val time2 = TimeUnit.MICROSECONDS.toMillis(time)
                    val responseCode = connection.responseCode
                    initial.copy(
                        initial.component1(),
                        connection.getHeaderField("Location"),
                        initial.component3(),
                        responseCode,
                        time2
                    )
                } catch (e: Exception) {
                    // Any failure keeps the initial code 501 and time -1 and records only the
                    // exception message.
                    initial.copy(
                        initial.component1(),
                        initial.component2(),
                        initial.component3(),
                        initial.component4(),
                        initial.component5(),
                        e.localizedMessage
                    )
                } finally {
                    // Tracking stops and the connection is released whether or not the request
                    // succeeded.
                    threadGuard.untagThread(thread)
                    connection?.disconnect()
                }
            }
            worker.start()
            var timedOut = true
            try {
                // A timeout of 0 makes join wait until the worker ends.
                worker.join(timeout)
                // A worker still alive after the wait is interrupted and its late result is
                // replaced below.
                if (worker.isAlive) {
                    worker.interrupt()
                } else {
                    timedOut = false
                }
            } catch (e: InterruptedException) {
                // If the calling thread is interrupted while waiting, timedOut stays true and the
                // entry is marked as timed out.
                e.localizedMessage
            }
            if (timedOut) {
                result = result.copy(
                    result.component1(),
                    result.component2(),
                    result.component3(),
                    -1,
                    -1L,
                    "Test terminated due to timeout exceeded."
                )
            }
            result.toString()
            // results is never cleared, so a second call adds to the earlier entries and
            // onFinished receives all of them.
            results.add(result)
            listener?.onResult(result)
        }
        listener?.onFinished(results)
    }

    @Throws(IOException::class)
    fun openConnection(cfg: TestRequest): HttpURLConnection {
        val connection = URL(cfg.url).openConnection() as HttpURLConnection
        connection.requestMethod = "HEAD"
        // With redirects not followed, the Location header is kept in the result.
        connection.instanceFollowRedirects = cfg.followRedirects
        connection.connectTimeout = cfg.connectTimeout
        connection.useCaches = false
        // Asks the server not to keep the connection open, so every test pays the full connection
        // setup cost.
        connection.setRequestProperty("connection", "close")
        return connection
    }

    interface Listener {
        fun onStarted()

        fun onResult(result: TestResult)

        fun onFinished(results: ArrayList<TestResult>)
    }

}

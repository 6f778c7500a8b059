package app.telemetry

import android.os.Bundle
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

/**
 * The UDP server-response test: a train of numbered packets is sent to the server, which echoes
 * each back; the receiver notes when each packet's first copy arrived and how many copies came.
 * Packet layout: sequence number (int), echo sequence (int, set by the server), send time (long),
 * 8 spare bytes, then the echo factor (1). Times are microseconds of System.nanoTime.
 * Receiver results: "srtest_2" arrival times, "srtest_3" copies per packet, "srtest_5" status.
 */
class UdpLatencyTest {
    @Volatile
    var finished = false
    var sendState = LongArray(1)
    var socket: DatagramSocket? = null
    val results = Bundle()
    var sendTimes = LongArray(0)
    @Volatile
    var sendEnd = 0L
    @Volatile
    private var receiving = false
    private var receiver: Thread? = null

    /** Records the sender's progress into this test: its start, each packet's time, its end or failure. */
    inner class PacketCallback {
        fun onStart(timeMicros: Long) {
            sendState[0] = timeMicros
        }

        fun onSent(index: Int, timeMicros: Long) {
            if (index < sendTimes.size) {
                sendTimes[index] = timeMicros
            }
        }

        fun onDone(timeMicros: Long) {
            sendEnd = timeMicros
        }

        /** -2 for a packet that could not be sent, -1 for any other failure. */
        fun onError(code: Long) {
            sendState[0] = code
        }
    }

    /**
     * Receives echoes until every packet came back, the duration ran out or stopReceiving; then
     * stores what it got and sets finished.
     */
    fun startReceiver(packetCount: Int, testDuration: Long, packetSize: Int, threadFactory: ThreadFactory) {
        val arrivals = LongArray(packetCount)
        val copies = IntArray(packetCount)
        sendTimes = LongArray(packetCount)
        receiving = true
        val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(testDuration)
        val thread = threadFactory.newThread {
            val buffer = ByteArray(maxOf(packetSize, PacketSender.HEADER) + 16)
            var received = 0
            try {
                while (receiving && received < packetCount && System.nanoTime() < deadline) {
                    val packet = DatagramPacket(buffer, buffer.size)
                    try {
                        socket?.receive(packet) ?: break
                    } catch (e: SocketTimeoutException) {
                        continue
                    }
                    val now = System.nanoTime() / 1000L
                    if (packet.length < PacketSender.HEADER) {
                        continue
                    }
                    val seq = ByteBuffer.wrap(buffer, 0, 4).int
                    if (seq in 0 until packetCount) {
                        copies[seq]++
                        if (arrivals[seq] == 0L) {
                            arrivals[seq] = now
                            received++
                        }
                    }
                }
            } catch (e: IOException) {
                // the socket was closed: keep what arrived
            }
            results.putLongArray("srtest_2", arrivals)
            results.putIntArray("srtest_3", copies)
            results.putInt("srtest_5", if (received > 0) ErrorCode.COMPLETED.code else ErrorCode.TIMEOUT.code)
            finished = true
            synchronized(this) {
                (this as Object).notifyAll()
            }
        }
        receiver = thread
        thread.start()
    }

    fun stopReceiving() {
        receiving = false
    }

    /**
     * Fills the measurement from the packets' send and arrival times: latencies (min, max,
     * average, median), jitter as the mean change of latency between packets in order, loss in
     * percent of the packets sent, duplicates, and the send and receive durations in ms.
     */
    fun computeResults(config: ServerResponseConfig, receiveTimes: LongArray, sendState: LongArray, receiveData: IntArray?, measurement: ServerResponseMeasurement) {
        val latencies = ArrayList<Double>()
        var sent = 0
        var duplicates = 0
        var lastArrival = 0L
        for (i in receiveTimes.indices) {
            val sentAt = if (i < sendTimes.size) sendTimes[i] else 0L
            if (sentAt > 0L) {
                sent++
            }
            if (receiveTimes[i] > 0L && sentAt > 0L) {
                latencies.add((receiveTimes[i] - sentAt) / 1000.0)
                lastArrival = maxOf(lastArrival, receiveTimes[i])
            }
            if (receiveData != null && i < receiveData.size && receiveData[i] > 1) {
                duplicates += receiveData[i] - 1
            }
        }
        measurement.packetsSent = sent
        measurement.packetsReceived = latencies.size
        measurement.duplicatePackets = duplicates
        measurement.packetLoss = if (sent > 0) (sent - latencies.size) * 100.0 / sent else 100.0
        val start = sendState[0]
        measurement.sendDuration = if (sendEnd > 0L && start > 0L) (sendEnd - start) / 1000L else -1L
        measurement.receiveDuration = if (lastArrival > 0L && start > 0L) (lastArrival - start) / 1000L else -1L
        if (latencies.isEmpty()) {
            measurement.succeeded = false
            return
        }
        var jitterSum = 0.0
        for (i in 1 until latencies.size) {
            jitterSum += Math.abs(latencies[i] - latencies[i - 1])
        }
        measurement.jitter = if (latencies.size > 1) jitterSum / (latencies.size - 1) else 0.0
        measurement.averageLatency = latencies.sum() / latencies.size
        measurement.minLatency = latencies.minOrNull()!!
        measurement.maxLatency = latencies.maxOrNull()!!
        val sorted = latencies.sorted()
        val mid = sorted.size / 2
        measurement.medianLatency = if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid - 1] + sorted[mid]) / 2.0
        measurement.succeeded = config.packetCount > 0
    }

    /**
     * Sends the packet train to the server's UDP port, one packet each interval, on its own thread.
     */
    class PacketSender(
        val socket: DatagramSocket?,
        val address: InetAddress,
        val packetCount: Int,
        val packetSize: Int,
        val packetInterval: Long,
        val callback: UdpLatencyTest.PacketCallback,
        threadFactory: ThreadFactory
    ) {
        val executor: ExecutorService = Executors.newSingleThreadExecutor(threadFactory)

        fun start(): Future<*> = executor.submit {
            try {
                val target = socket ?: throw IOException("no socket")
                callback.onStart(System.nanoTime() / 1000L)
                val payload = ByteArray(maxOf(packetSize, HEADER))
                for (i in 0 until packetCount) {
                    val now = System.nanoTime() / 1000L
                    ByteBuffer.wrap(payload).putInt(i).putInt(0).putLong(now)
                    payload[24] = 1
                    callback.onSent(i, now)
                    target.send(DatagramPacket(payload, payload.size, address, port))
                    if (i < packetCount - 1 && packetInterval > 0L) {
                        Thread.sleep(packetInterval)
                    }
                }
                callback.onDone(System.nanoTime() / 1000L)
            } catch (e: IOException) {
                callback.onError(-2L)
            } catch (e: InterruptedException) {
                callback.onError(-1L)
            }
        }

        companion object {
            const val HEADER = 25
        }
    }

    companion object {
        /** The server's UDP port: a setting, from the test's configuration. */
        @JvmStatic
        var port: Int = 0
    }
}

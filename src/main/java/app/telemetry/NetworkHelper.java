package app.telemetry;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The download of a throughput test: resolves the source's host, then reads the URL on the given
 * number of streams (connections from HttpConnectionFactory) until the size asked has arrived,
 * sampling the bytes at most every 30 ms. Speeds are in kbps over the time from the first byte.
 */
public final class NetworkHelper {
    private NetworkHelper() {
    }

    /** The bytes the uid has received so far; negative where the device does not count them. */
    public static long lookup(int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }

    public static void runDownload(int uid, long uidRxStart, int downloadSize, String url, String host,
                                   TestMetrics measurement, ThreadTracker tracker, ThreadFactory threadFactory) {
        URL source;
        try {
            source = new URL(url);
            measurement.serverHost = host;
            long lookupStart = SystemClock.elapsedRealtime();
            InetAddress address = InetAddress.getByName(source.getHost());
            measurement.dnsLookupTime = (int) (SystemClock.elapsedRealtime() - lookupStart);
            measurement.serverIp = address.getHostAddress();
        } catch (UnknownHostException e) {
            measurement.tpStatus = ErrorCode.DNS_ERROR.getCode();
            return;
        } catch (Exception e) {
            measurement.tpStatus = ErrorCode.ERROR.getCode();
            return;
        }
        HttpConnectionFactory connector = new HttpConnectionFactory(
                new RequestSpec(source.getProtocol(), source.getAuthority(), source.getFile()));
        int streams = Math.max(1, measurement.streams);
        long start = SystemClock.elapsedRealtime();
        AtomicLong firstByte = new AtomicLong(-1);
        AtomicLong total = new AtomicLong();
        AtomicInteger status = new AtomicInteger(ErrorCode.COMPLETED.getCode());
        List<Long> times = new ArrayList<>();
        List<Long> bytes = new ArrayList<>();
        long[] lastSample = {0};
        List<Thread> threads = new ArrayList<>();
        for (int i = 0; i < streams; i++) {
            threads.add(threadFactory.newThread(() -> {
                tracker.tagThread(Thread.currentThread());
                HttpURLConnection connection = connector.openConnection();
                try {
                    int code = connection.getResponseCode();
                    synchronized (measurement) {
                        if (measurement.ttfa < 0) measurement.ttfa = (int) (SystemClock.elapsedRealtime() - start);
                        if (measurement.awsEdgeLocationDownload == null) measurement.awsEdgeLocationDownload = connection.getHeaderField("X-Amz-Cf-Pop");
                        if (measurement.awsXCacheDownload == null) measurement.awsXCacheDownload = connection.getHeaderField("X-Cache");
                    }
                    if (code / 100 != 2) {
                        status.set(ErrorCode.ERROR.getCode());
                        return;
                    }
                    byte[] buffer = new byte[8192];
                    try (InputStream in = connection.getInputStream()) {
                        int read;
                        while (total.get() < downloadSize && (read = in.read(buffer)) != -1) {
                            long now = SystemClock.elapsedRealtime();
                            firstByte.compareAndSet(-1, now);
                            long sum = total.addAndGet(read);
                            synchronized (times) {
                                if (now > lastSample[0] + 30L || sum >= downloadSize) {
                                    lastSample[0] = now;
                                    times.add(now - firstByte.get());
                                    bytes.add(sum);
                                }
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    status.set(ErrorCode.TIMEOUT.getCode());
                } catch (Exception e) {
                    status.compareAndSet(ErrorCode.COMPLETED.getCode(), ErrorCode.ERROR.getCode());
                } finally {
                    if (connection != null) connection.disconnect();
                    tracker.untagThread(Thread.currentThread());
                }
            }));
        }
        for (Thread thread : threads) thread.start();
        try {
            for (Thread thread : threads) thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            for (Thread thread : threads) thread.interrupt();
            status.set(ErrorCode.ERROR.getCode());
        }
        long end = SystemClock.elapsedRealtime();
        if (firstByte.get() >= 0) {
            measurement.ttfb = (int) (firstByte.get() - start);
            long uidBytes = uidRxStart >= 0 && lookup(uid) >= 0 ? lookup(uid) - uidRxStart : -1;
            measurement.throughputAverage = kbps(total.get(), end - firstByte.get());
            measurement.speed = uidBytes > 0 ? kbps(uidBytes, end - firstByte.get()) : measurement.throughputAverage;
            measurement.samplingTimes = times;
            measurement.samplingCumulativeBytes = bytes;
        }
        if (status.get() == ErrorCode.COMPLETED.getCode() && total.get() == 0) {
            status.set(ErrorCode.ERROR.getCode());
        }
        measurement.tpStatus = status.get();
    }

    /** Kilobits per second: 250,000 bytes in 500 ms are 4000 kbps. A zero time counts as 1 ms. */
    public static double kbps(long bytes, long millis) {
        return bytes * 8.0 / Math.max(1L, millis);
    }
}

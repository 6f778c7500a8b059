/*
 * Drives the download side of a throughput session on top of DownloadSessionBase, and its
 * constructor creates the download send task. onBytesTransferred treats the first call after
 * pending work exists as the start of data transfer. Later calls accumulate bytes and record
 * samples at most every 30 ms. scheduleSend and the first-bytes path share the sendScheduled flag,
 * so the send task is scheduled at most once. Counters are updated under the session's lock, and
 * sample lists under the stats object's lock.
 */
package app.telemetry;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import app.telemetry.DownloadSessionBase;
import app.telemetry.SpeedTestState;

public final class DownloadSession extends DownloadSessionBase {
    public static final int DEFAULT_FLAG = 0;

    public final Context context;
    public final TelephonyManager telephonyManager;
    public final NetworkStateSource networkManager;
    public final ConnectivityInfo connectivityManager;
    public final ThreadTracker threadTracker;
    public final ThreadFactory threadFactory;
    public final DeviceInfo deviceInfo;
    public HttpConnectionFactory connector;
    public final AtomicBoolean started = new AtomicBoolean(false);

    public DownloadSession(Context context,
                           TelephonyManager telephonyManager,
                           NetworkStateSource networkManager,
                           long byteLimit,
                           int socketTimeout,
                           ModemSignalConfig snapshot,
                           ConnectivityInfo connectivityManager,
                           ThreadTracker threadTracker,
                           DeviceInfo deviceInfo,
                           ThreadFactory threadFactory) {
        super(byteLimit, socketTimeout, snapshot);

        this.context = context;
        this.telephonyManager = telephonyManager;
        this.networkManager = networkManager;
        this.connectivityManager = connectivityManager;
        this.threadTracker = threadTracker;
        this.threadFactory = threadFactory;
        // Cast to SendTask, so createTask must return one for DOWNLOAD or construction fails with
        // ClassCastException.
        this.sendTask = (SendTask) createTask(SessionType.DOWNLOAD);
        this.deviceInfo = deviceInfo;
    }

    public static void scheduleSend(DownloadSession session) {
        // getAndSet lets only the first caller schedule the task; later calls do nothing while the
        // flag stays true.
        if (!session.sendScheduled.getAndSet(true)) {
            session.executor.schedule(session.sendTask, session.sendDelayMs);
        }
    }

    public static void onBytesTransferred(DownloadSession session, int bytes) {
        boolean hasPending;
        synchronized (session) {
            hasPending = !session.pending.isEmpty();
        }
        // Bytes that arrive before any pending work is queued, or after the session has finished,
        // are ignored.
        if (!hasPending || session.finished) {
            return;
        }

        long now = SystemClock.elapsedRealtime();
        // getAndSet lets exactly one call, even among concurrent ones, take the first-bytes
        // branch.
        boolean firstBytes = !session.transferStarted.getAndSet(true);
        if (firstBytes) {
            // Connect time runs from session start to the first bytes; a start at 1000 ms and
            // first bytes at 1250 ms give 250 ms.
            long delta = now - session.startTimeMs;
            session.stats.connectTimeMs = delta;

            session.transferStartMs = now;

            SpeedTestState stats = session.stats;
            // Read once into a local so the null check and the call use the same listener.
            Listener listener = session.listener;
            if (listener != null) {
                listener.onUpdate(stats);
            }

            session.dispatchEvent("DATA_TRANSFER_STARTED", null);

            if (!session.sendScheduled.getAndSet(true)) {
                session.executor.schedule(session.sendTask, session.sendDelayMs);
            }
            return;
        }

        synchronized (session) {
            // Widened to long before adding, so totalBytes can grow past the int range.
            long count = bytes;
            session.totalBytes += count;
        }

        // Checked again because the session may have finished while the bytes were being added.
        if (session.finished) return;

        long lastSample;
        synchronized (session) {
            lastSample = session.lastSampleMs;
        }

        // record a sample at most every 30 ms
        if (now > lastSample + 30L) {
            synchronized (session) {
                session.lastSampleMs = now;
            }

            SpeedTestState stats = session.stats;
            // Intervals are measured from the first bytes, not from session start, so connect time
            // is excluded.
            long interval = now - session.transferStartMs;
            // The scalar and its list entry are updated together under the stats lock, so readers
            // see them in step.
            synchronized (stats) {
                stats.sampleIntervalMs = interval;
                stats.sampleIntervals.add(interval);
            }

            SpeedTestState stats2 = session.stats;
            long total = session.totalBytes;
            synchronized (stats2) {
                stats2.bytesTransferred = total;
                stats2.bytesSamples.add(total);
            }

            // Called after both the interval list and the byte list have their new entry.
            session.recordSample();
        }
    }

}

package app.telemetry;

import android.net.TrafficStats;
import android.os.Process;

/**
 * Reads the app's own traffic counters (bytes received and sent since boot).
 */
public final class StatsSource {
    public MediaPayload read() {
        int uid = Process.myUid();
        return new MediaPayload(Math.max(0L, TrafficStats.getUidRxBytes(uid)), Math.max(0L, TrafficStats.getUidTxBytes(uid)));
    }
}

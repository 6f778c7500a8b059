package app.telemetry;

import android.net.TrafficStats;

/**
 * The device's byte counters over all interfaces, received and sent.
 */
public final class TrafficStats2 {
    public long getDownloadBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    public long getUploadBytes() {
        return TrafficStats.getTotalTxBytes();
    }
}

/*
 * Pairs a count with a time taken as the current uptime clock minus the given offset.
 */
package app.telemetry;

import android.os.SystemClock;

public final class TimedSample {
    public long count;
    public long time;

    public TimedSample(long count, long offset) {
        this.count = count;
        this.time = SystemClock.uptimeMillis() - offset;
    }
}

/*
 * Samples traffic counters in a loop until the thread is interrupted. On each pass it reads the
 * counters, subtracts the first reading and appends the difference, stamped with its offset from
 * clientState.startTime, to clientState.samples. It then calls Sleeper.sleep(30L) before the next
 * pass.
 */
package app.telemetry;

import android.os.SystemClock;

import java.util.Locale;

public final class TrafficSampler implements Runnable {
    public final TrafficSource source;

    public TrafficSampler(TrafficSource source) {
        this.source = source;
    }

    @Override
    public void run() {
        // prevPayload is read once and never updated, so each sample counts bytes since the
        // sampler started. For example, readings of 10 MB and then 12 MB store a 2 MB download.
        MediaPayload prevPayload = this.source.counters.read();
        while (!Thread.currentThread().isInterrupted()) {
            MediaPayload midCountPayload = this.source.counters.read();
            MediaPayload newPayload = new MediaPayload((midCountPayload.download - prevPayload.download), (midCountPayload.upload - prevPayload.upload));
            String.format(Locale.US, "[DOWNLOAD] %.02f MB - [UPLOAD] %.02f MB", new Object[]{Double.valueOf(newPayload.download / 1048576.0d), Double.valueOf(newPayload.upload / 1048576.0d)});
            ExoPlayerAdapter clientState = ((ServiceHolder)this.source.serviceHolder).clientState;
            final long offsetInMillis = SystemClock.uptimeMillis() - clientState.startTime;

            // Appends while holding the samples list's own lock, so any other code that locks on
            // that list sees whole entries only.
            synchronized (clientState.samples) {
                TimedValue timedTraffic = new TimedValue(newPayload, offsetInMillis);
                clientState.samples.add(timedTraffic);
            }

            Sleeper.sleep(30L);
        }
    }
}

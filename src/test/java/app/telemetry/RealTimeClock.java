package app.telemetry;

import android.os.SystemClock;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowSystemClock;

/** Test helper: a timer that keeps Robolectric's elapsed clock up with real time, as on a device. */
final class RealTimeClock {
    private RealTimeClock() {
    }

    /** The timer following real time; shut it down when the test ends. */
    static ScheduledExecutorService follow() {
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        long startNanos = System.nanoTime();
        long startMs = SystemClock.uptimeMillis();
        timer.scheduleAtFixedRate(() -> {
            long behind = startMs + (System.nanoTime() - startNanos) / 1_000_000L - SystemClock.uptimeMillis();
            if (behind > 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
            }
        }, 1, 1, TimeUnit.MILLISECONDS);
        return timer;
    }
}

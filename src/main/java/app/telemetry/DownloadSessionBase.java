package app.telemetry;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The base of a throughput session (download or upload). Its workers start together, count the
 * bytes they move into stats (sampled at most every 30 ms) and end the stage when the byte limit
 * is reached, when the test's time (the config's durationMs, counted from the first data) is up,
 * when all workers are done, or on an error before any data. Events of the run are kept in stats.
 */
public class DownloadSessionBase {
    public enum SessionType {
        DOWNLOAD, UPLOAD
    }

    /** Hears the session's measurements each time they change and when the stage ends. */
    public interface Listener {
        void onUpdate(SpeedTestState state);
    }

    public final long byteLimit;
    public final int socketTimeout;
    public final ModemSignalConfig config;
    public final SpeedTestState stats = new SpeedTestState();
    /** The workers still running; guarded by the session's lock. */
    public final List<Thread> pending = new ArrayList<>();
    public final Timer executor = new Timer("TP-SEND", true);
    public final AtomicBoolean sendScheduled = new AtomicBoolean(false);
    public final AtomicBoolean transferStarted = new AtomicBoolean(false);
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean thresholdReached = new AtomicBoolean(false);
    public final CountDownLatch done = new CountDownLatch(1);
    public volatile CountDownLatch startLatch = new CountDownLatch(1);
    public SendTask sendTask;
    public SessionType type;
    public final long sendDelayMs;
    public volatile Listener listener;
    public volatile boolean finished;
    public volatile boolean cancelled;
    public volatile Exception error;
    public long startTimeMs;
    public long transferStartMs;
    public long totalBytes;
    public long lastSampleMs;
    /** The bytes counted when the byte limit was crossed. */
    public long offset;
    public Timer timer;
    public TimerTask task;

    public DownloadSessionBase(long byteLimit, int socketTimeout, ModemSignalConfig config) {
        this.byteLimit = byteLimit;
        this.socketTimeout = socketTimeout;
        this.config = config;
        this.sendDelayMs = config != null ? Math.max(0L, config.getDurationMs()) : 0L;
    }

    public TimerTask createTask(SessionType type) {
        this.type = type;
        return new SendTask(this, type);
    }

    /** Starts the workers on the factory's threads and lets them go together. */
    public void startWorkers(List<? extends Runnable> workers, ThreadFactory threadFactory) {
        CountDownLatch latch = new CountDownLatch(1);
        startLatch = latch;
        for (Runnable worker : workers) {
            Thread thread = threadFactory.newThread(worker);
            synchronized (this) {
                pending.add(thread);
            }
            thread.start();
        }
        latch.countDown();
    }

    public void dispatchEvent(String name, TraceEvent.Attribute[] attributes) {
        synchronized (stats) {
            stats.events.add(new TraceEvent(name, attributes, System.currentTimeMillis(), 0));
        }
    }

    public void recordSample() {
        Listener current = listener;
        if (current != null) {
            current.onUpdate(stats);
        }
    }

    /** The test's time is up: durationMs have passed since the first data. */
    public boolean isReady(SessionType type) {
        return sendDelayMs > 0 && transferStarted.get()
                && SystemClock.elapsedRealtime() - transferStartMs >= sendDelayMs;
    }

    public synchronized void prepareTimer() {
        if (timer == null) {
            timer = new Timer("TP-STAGE", true);
        }
    }

    public synchronized void resetState() {
        if (task == null) {
            task = new SendTask(this, type);
        }
    }

    /** Whether the stage's byte limit has been reached. */
    public synchronized boolean shouldAdvance(SessionType type) {
        if (byteLimit > 0 && totalBytes >= byteLimit) {
            offset = totalBytes;
            return true;
        }
        return false;
    }

    /** Keeps the error; one before any data ends the stage, as no worker got through. */
    public void handleError(Exception e) {
        if (cancelled) {
            return;
        }
        error = e;
        dispatchEvent("ERROR", new TraceEvent.Attribute[]{new TraceEvent.Attribute("EXCEPTION", e.getClass().getSimpleName())});
        if (!transferStarted.get()) {
            finishStage(type);
        }
    }

    /** A worker has ended; the last one ends the stage unless the byte limit ends it. */
    public static void release(DownloadSessionBase session) {
        boolean last;
        synchronized (session) {
            last = session.pending.remove(Thread.currentThread()) && session.pending.isEmpty();
        }
        if (last && !session.thresholdReached.get()) {
            session.finishStage(session.type);
        }
    }

    /** Ends the stage once: workers stop, timers are cancelled and the listener hears the result. */
    public void finishStage(SessionType type) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            cancelled = true;
            executor.cancel();
            if (timer != null) {
                timer.cancel();
            }
        }
        dispatchEvent("STAGE_FINISHED", new TraceEvent.Attribute[]{new TraceEvent.Attribute("TYPE", String.valueOf(type))});
        recordSample();
        done.countDown();
    }
}

/*
 * Measures throughput for one uid on its own handler thread: start records a byte baseline and
 * start time, then the sampler runs every 50 ms and turns growth since the baseline into kbps for
 * the listener. stop clears the running flag, removes the pending sample and quits the looper.
 */
package com.cyleren.sdk.framework;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import app.telemetry.CrashHandler;


public final class ThroughputMonitor {
    public long baselineBytes;
    public long startTime;
    public boolean running;
    public final int uid;
    public final boolean mobileData; //whether the monitoring is for mobile data or not
    public final HandlerThread thread;
    public final Handler handler;
    public final int typeCode;
    public final SampleListener listener;

    /**
     * The thread is started here, with the crash handler for uncaught exceptions, so sampling
     * never runs on the caller's thread.
     */
    public ThroughputMonitor(boolean mobileData, int typeCode, int uid, SampleListener listener) {
        this.startTime = 0;
        this.baselineBytes = 0;
        this.running = false;

        this.mobileData = mobileData;
        this.typeCode = typeCode;
        this.uid = uid;
        this.listener = listener;

        thread = new HandlerThread("TU_Mon");
        thread.setUncaughtExceptionHandler(CrashHandler.getInstance());
        thread.start();

        handler = new Handler(thread.getLooper());
    }

    public Runnable sampler = new Runnable() {
        @Override
        public void run() {
            long currentBytes = ResultReporter.create(mobileData, uid, typeCode);

            long elapsedTime = SystemClock.elapsedRealtime();

            double seconds = (elapsedTime - startTime) / 1000.0;

            // Speed is an average over the whole run, not per interval: bytes since the baseline
            // over seconds since start; 250000 bytes after 2 s gives 250 / 2 * 8 = 1000 kbps.
            long bytes = currentBytes - baselineBytes;
            double microseconds = bytes / 1000.0;

            if (seconds > 0 && microseconds > 0) {
                // No update is sent while the baseline reading is zero or less, or when the
                // counter has not grown.
                if (baselineBytes > 0) {
                    double speed = (microseconds / seconds) * 8; // kbps
                    if (listener != null && speed > 0) listener.onUpdate(speed);
                }
            }

            // Reschedules only while running and while the looper thread lives, so stop ends the
            // loop.
            if (running && handler.getLooper().getThread().isAlive()) {
                handler.postDelayed(this, 50);
            }
        }
    };

    public final void start() {
        if (handler != null) {
            running = true;
            baselineBytes = ResultReporter.create(mobileData, uid, typeCode);
            startTime = SystemClock.elapsedRealtime();

            handler.postDelayed(sampler, 50);
        }
    }

    public final void stop() {
        if (handler != null && thread.isAlive()) {
            running = false;
            handler.removeCallbacks(sampler);
            handler.getLooper().quitSafely();
        }
    }

    public interface SampleListener {
        void onUpdate(double speed);
    }
}

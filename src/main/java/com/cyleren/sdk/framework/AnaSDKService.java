package com.cyleren.sdk.framework;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.telemetry.DelayedServiceStart;
import app.telemetry.Flags;
import app.telemetry.SdkStartTask;
import app.telemetry.ThreadPool;

/**
 * The SDK's periodic job (SdkRunningMonitor.scheduleJob, every 15 minutes from API 26). Each run
 * asks the other apps whether their copy of the SDK runs, then, after RUNNING_CHECK_DELAY_MS,
 * starts the SDK with the last known deployment key (SdkStartTask). The run is held
 * ("foreground mode") until the work it waits for is in: the start's passive insert (state 1),
 * or, when the SDK was already running, the next export (state 2); a QoS test started while the
 * run is held ends it with its result (pendingRestart).
 */
public class AnaSDKService extends JobService {
    /** The wait for other apps' answers to the running request before the start. */
    public static final long RUNNING_CHECK_DELAY_MS = 2000L;

    public volatile int state;
    public volatile boolean running;
    public volatile boolean pendingRestart;
    public volatile boolean foreground;
    public volatile boolean initialised;
    public JobParameters params;
    public RunningCallback callback;

    /** The running service, as the collection code reaches it through SdkRunningMonitor. */
    public final class RunningCallback implements SdkRunningMonitor.SdkRunningCallback {
        public final AnaSDKService outer = AnaSDKService.this;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        params = jobParameters;
        foreground = true;
        callback = new RunningCallback();
        SdkRunningMonitor.pendingCallback = callback;
        SdkRunningMonitor.registerRunningReceiver(getApplicationContext());
        SdkRunningMonitor.broadcastRunningRequest(getApplicationContext());
        initialised = true;
        restart(this, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        foreground = false;
        shutdown();
        return false;
    }

    /** A running SDK only holds the run (state 2); otherwise the SDK is started (state 1). */
    public void startSdk() {
        running = true;
        if (Flags.running) {
            state = 2;
        } else {
            state = 1;
            ThreadPool.execute(new SdkStartTask(this));
        }
    }

    /** Ends the held run: the job is reported finished and the service is let go. */
    public void stopForegroundMode() {
        running = false;
        pendingRestart = false;
        state = 0;
        if (foreground) {
            foreground = false;
            jobFinished(params, false);
        }
        if (SdkRunningMonitor.pendingCallback == callback) {
            SdkRunningMonitor.pendingCallback = null;
        }
    }

    /** Ends the run after a QoS test's result. */
    public void stopRunning() {
        stopForegroundMode();
    }

    /** The run stops before its start, or the system ended it. */
    public void shutdown() {
        initialised = false;
        stopForegroundMode();
    }

    public static void setRunning(AnaSDKService service, boolean running) {
        service.running = running;
    }

    /** Starts the run again after the wait; force starts it even while it is running. */
    public static void restart(AnaSDKService service, boolean force) {
        ThreadPool.schedule(new DelayedServiceStart(service, force), RUNNING_CHECK_DELAY_MS);
    }

    /** An export the run waited for (state 2) ends it. */
    public static void markExportFinished(AnaSDKService service, boolean finished) {
        if (finished && service.state == 2) {
            service.stopForegroundMode();
        }
    }
}

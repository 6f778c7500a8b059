/*
 * Mirrors task lifecycle events onto a single JobScheduler job that wakes NoOpJobService at the
 * task's scheduled time. Every job uses the fixed id 1122115566, so a start or stop cancels it and
 * each update replaces it, leaving at most one pending. Subclasses must be JobSchedulerDispatcher,
 * since onUpdated casts this to reach its context.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.os.Bundle;

import com.cyleren.sdk.data.task.NoOpJobService;

@TargetApi(21)
public abstract class JobSchedulerBase implements FsListener {
    public final Converter2<PipelineTask, Bundle> extrasCache;
    public final AdaptiveSettings fallback;
    public final JobScheduler jobScheduler;
    public final ConnectivityInfo settings;

    public JobSchedulerBase(
            ConnectivityInfo settings,
            JobScheduler jobScheduler,
            Converter2<PipelineTask, Bundle> extrasCache,
            AdaptiveSettings fallback
    ) {
        this.settings = settings;
        this.jobScheduler = jobScheduler;
        this.extrasCache = extrasCache;
        this.fallback = fallback;
    }

    @Override
    public final void onStarted(ExecutionContext event) {
        jobScheduler.cancel(1122115566);
    }

    @Override
    public final void onStopped(ExecutionContext event) {
        jobScheduler.cancel(1122115566);
    }

    @Override
    @SuppressLint("NewApi")
    public final void onUpdated(ExecutionContext event, boolean z) {
        event.describe();
        JobSchedulerDispatcher dispatcher = (JobSchedulerDispatcher) this;
        ComponentName component = new ComponentName(
                dispatcher.schedulerContext,
                NoOpJobService.class);
        PipelineTask task = new PipelineTask(event.getId(), event.getName(), event.getSchedule());

        Bundle extras = this.extrasCache.convert(task);
        long startTime = event.getSchedule().scheduleExecutionTime;
        // Past or current times clamp to zero: a schedule 60000 ms ahead gives minimum latency
        // 60000 and deadline 63000, and one in the past gives no latency and a 3000 ms deadline.
        long delay = Math.max(startTime - System.currentTimeMillis(), 0L);
        jobScheduler.cancel(1122115566);
        JobInfo.Builder builder = new JobInfo.Builder(1122115566, component);
        if (delay > 0) {
            builder.setMinimumLatency(delay);
        }
        builder.setOverrideDeadline(delay + 3000);
        // The job is not kept across reboots.
        builder.setPersisted(false);
        if (settings.hasTransientExtrasApi()) {

            builder.setTransientExtras(extras);
        }
        int result = jobScheduler.schedule(builder.build());
        event.describe();
        // 0 is JobScheduler.RESULT_FAILURE
        if (result == 0) {
            // A failed schedule is reported to AdaptiveSettings, and no retry happens here.
            fallback.reportError();
        }
    }
}

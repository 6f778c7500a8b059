/*
 * Passes connectivity info, the JobScheduler, a task-to-Bundle converter and adaptive settings to
 * JobSchedulerBase, and keeps the context. @TargetApi(21) matches JobScheduler, which Android
 * added in API 21.
 */
package app.telemetry;

import android.annotation.TargetApi;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;


@TargetApi(21)
public final class JobSchedulerDispatcher extends JobSchedulerBase {

    public final Context schedulerContext;

    public JobSchedulerDispatcher(
            final Context schedulerContext,
            final ConnectivityInfo connectivityInfo,
            final JobScheduler jobScheduler,
            final Converter2<PipelineTask, Bundle> bundleConverter,
            final AdaptiveSettings adaptiveSettings) {
        super(connectivityInfo, jobScheduler, bundleConverter, adaptiveSettings);
        this.schedulerContext = schedulerContext;
    }
}

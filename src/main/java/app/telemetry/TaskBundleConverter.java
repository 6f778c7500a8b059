/*
 * Converts a PipelineTask to an Android Bundle and back, using one fixed key per field of the task
 * and its ScheduleData. Both directions must use identical key strings. On the way back, a missing
 * task name becomes "". If "key_initial_delay" is absent, the stored schedule is replaced by
 * ScheduleData.DEFAULT_SCHEDULE.
 */
package app.telemetry;

import android.os.Bundle;

public final class TaskBundleConverter implements Converter2<PipelineTask, Bundle> {
    @Override
    public final Bundle convert(PipelineTask pipelineTask) {
        Bundle bundle = new Bundle();
        bundle.putLong("com.cyleren.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID", pipelineTask.pipelineId);
        bundle.putString("com.cyleren.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK", pipelineTask.taskName);
        bundle.putLong("key_initial_delay", pipelineTask.scheduleData.initialDelayInMillis);
        bundle.putLong("key_repeat_period", pipelineTask.scheduleData.repeatPeriodInMillis);
        bundle.putInt("key_repeat_count", pipelineTask.scheduleData.repeatCount);
        bundle.putLong("key_last_successful_execution_time", pipelineTask.scheduleData.lastSuccessfulExecutionTime);
        bundle.putLong("key_schedule_execution_time", pipelineTask.scheduleData.scheduleExecutionTime);
        bundle.putInt("key_current_execution_count", pipelineTask.scheduleData.currentExecutionCount);
        return bundle;
    }

    @Override
    public final PipelineTask convertBack(Bundle bundle) {
        // Bundle.getLong returns 0 when the key is missing, so a Bundle without an id yields
        // pipeline id 0.
        long pipelineId = bundle.getLong("com.cyleren.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID");
        String string = bundle.getString("com.cyleren.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK");
        if(string == null) {
            string = "";
        }
        // Only key_initial_delay decides whether a schedule was stored. The other schedule keys,
        // if absent, read as Bundle defaults of 0. Values not carried in the Bundle are passed as
        // the fixed null, 0L, false and false arguments.
        ScheduleData scheduleData = bundle.containsKey("key_initial_delay") ?
                new ScheduleData(null, bundle.getLong("key_initial_delay"), bundle.getLong("key_repeat_period"), bundle.getInt("key_repeat_count"), bundle.getLong("key_last_successful_execution_time"), bundle.getLong("key_schedule_execution_time"), 0L, bundle.getInt("key_current_execution_count"), false, false, 7459) :
                ScheduleData.DEFAULT_SCHEDULE;
        return new PipelineTask(pipelineId, string, scheduleData);
    }
}

package app.telemetry;

/**
 * The part of a task that travels in a scheduled job's extras: its id, name and schedule.
 */
public final class PipelineTask {
    public final long pipelineId;
    public final String taskName;
    public final ScheduleData scheduleData;

    public PipelineTask(long pipelineId, String taskName, ScheduleData scheduleData) {
        this.pipelineId = pipelineId;
        this.taskName = taskName;
        this.scheduleData = scheduleData;
    }
}

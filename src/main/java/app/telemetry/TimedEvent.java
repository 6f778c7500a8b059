package app.telemetry;

/**
 * A job's end as reported to its listener: the task id and name and when it happened.
 */
public final class TimedEvent {
    public final long taskId;
    public final String taskName;
    public final long time;

    public TimedEvent(long taskId, String taskName, long time) {
        this.taskId = taskId;
        this.taskName = taskName;
        this.time = time;
    }
}

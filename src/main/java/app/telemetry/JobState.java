package app.telemetry;

/**
 * Where a task is in its life: not scheduled, waiting for its triggers, scheduled, running, and
 * how its run ended.
 */
public enum JobState {
    UNSCHEDULED,
    WAITING_FOR_TRIGGERS,
    SCHEDULED,
    STARTED,
    FINISHED,
    ERROR,
    STOPPED
}

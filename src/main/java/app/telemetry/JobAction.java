package app.telemetry;

/**
 * What JobDecider decides for a task: run now (with or without its delay), run later, schedule
 * it, wait for its triggers, or nothing.
 */
public enum JobAction {
    EXECUTE_IMMEDIATELY,
    EXECUTE_IMMEDIATELY_IGNORE_DELAY,
    EXECUTE_LATER,
    SCHEDULE,
    WAITING_FOR_TRIGGERS,
    DO_NOT_HAVE_CONSENT,
    DO_NOTHING
}

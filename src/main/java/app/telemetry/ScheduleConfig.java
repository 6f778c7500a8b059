package app.telemetry;

/**
 * A task's schedule as its config states it.
 */
public final class ScheduleConfig {
    /**
     * How a task's runs are placed in time: windows fixed to when it was added, windows rolling
     * from its last run, or runs on events only.
     */
    public enum ScheduleType {
        FIXED_WINDOW,
        ROLLING_WINDOW,
        EVENT_BASED
    }
}

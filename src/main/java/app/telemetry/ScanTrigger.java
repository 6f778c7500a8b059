package app.telemetry;

/**
 * The kinds of scan source; each source reports the ScanTypes of its kind.
 */
public enum ScanTrigger {
    UNKNOWN,
    APP_BUCKET_TRIGGER,
    BATTERY_STATE_TRIGGER,
    CELLULAR_CONNECTED_STATE_TRIGGER,
    CONNECTION_CHANGED_TRIGGER,
    CONNECTIVITY_STATE_TRIGGER,
    DEVICE_SHUTDOWN_TRIGGER,
    LOCATION_HAS_IMPROVED_TRIGGER,
    LOCATION_SETTINGS_UPDATED_TRIGGER,
    NETWORK_GENERATION_TRIGGER,
    SCHEDULE_INTENSIVE_TASK_TRIGGER,
    SCHEDULE_PRECONFIGURED_TASK_TRIGGER,
    TASK_FINISHED_WORK_TRIGGER,
    WIFI_SCAN_TRIGGER;

    /**
     * Whether this is an event from the device an event-based task can run on; the scheduler's
     * own triggers and UNKNOWN are not.
     */
    public final boolean isDeferrable() {
        switch (this) {
            case UNKNOWN:
            case SCHEDULE_INTENSIVE_TASK_TRIGGER:
            case SCHEDULE_PRECONFIGURED_TASK_TRIGGER:
            case TASK_FINISHED_WORK_TRIGGER:
                return false;
            default:
                return true;
        }
    }

    /** The name the task events record. */
    public final String code() {
        return name();
    }
}

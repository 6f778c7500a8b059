package app.telemetry;

/**
 * What the SDK's service is asked to do besides running a task command.
 */
public enum ServiceAction {
    STOP_MONITORING
}

package app.telemetry;

/**
 * The task commands the SDK's service carries out.
 */
public final class TaskCommand {
    public enum Type {
        RESCHEDULE_TASKS
    }

    private TaskCommand() {
    }
}

package app.telemetry;

/**
 * The work a trigger registers with the TaskScheduler for one kind of connectivity change.
 */
public interface TaskHandle {
    void execute();
}

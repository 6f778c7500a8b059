package app.telemetry;

/**
 * Told by a job how it ended: a finish event or an error message, under the job's type name.
 */
public interface TaskListener {
    void report(String jobType, TimedEvent event);

    void report(String jobType, String message);
}

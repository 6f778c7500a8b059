package app.telemetry;

/**
 * Told how a task ended (the scheduler that dispatched it), and by a job how it ended: a finish
 * event or an error message, under the job's type name. A listener that follows whole tasks only
 * takes no job events.
 */
public interface TaskListener {
    default void report(String jobType, TimedEvent event) {
    }

    default void report(String jobType, String message) {
    }

    void onTaskFinished(ExecutionContext task);

    void onTaskFailed(ExecutionContext task);

    void onTaskCancelled(ExecutionContext task, JobResultBase result);

    void onTaskSkipped(long time, String tag, ExecutionContext task, String reason);

    void onTaskPaused(long time, String tag, JobResultBase result, boolean flag);

    void onTaskResumed(long time, String tag, JobResultBase result, boolean flag);
}

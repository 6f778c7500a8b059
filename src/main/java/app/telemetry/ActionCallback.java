package app.telemetry;

/**
 * What a job tells the task that runs it: its end, and where it reads the SDK's settings.
 */
public interface ActionCallback {
    BackgroundConfig getConfig();

    void onJobFinished(long taskId, String taskName, String jobType);

    void onJobFailed(long taskId, String taskName, String jobType);

    void onJobStopped(long taskId, String taskName, String jobType);
}

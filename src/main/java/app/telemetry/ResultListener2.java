package app.telemetry;

/**
 * Callbacks for a test's lifecycle: start, finish, error, progress, skip and cancel.
 */
public interface ResultListener2 {
    void onTestStarted(CellEvent cellEvent);

    void onTestFinished(CellEvent cellEvent);

    void onTestError(CellEvent cellEvent, JobResultBase jobResult);

    void onTestProgress(long timestamp, String taskId, CellEvent cellEvent, String progress);

    void onTestSkipped(long timestamp, String taskId, JobResultBase jobResult, boolean isCancelled);

    void onTestCancelled(long timestamp, String taskId, JobResultBase jobResult, boolean isStopped);
}

/*
 * Receives lifecycle callbacks for test runs: start, finish, error, progress, skip and cancel,
 * each carrying the execution context or job result involved.
 */
package app.telemetry;

public interface ResultListener2 {
    void onTestStarted(ExecutionContext cellEvent);

    void onTestFinished(ExecutionContext cellEvent);

    void onTestError(ExecutionContext cellEvent, JobResultBase jobResult);

    void onTestProgress(long timestamp, String taskId, ExecutionContext cellEvent, String progress);

    void onTestSkipped(long timestamp, String taskId, JobResultBase jobResult, boolean isCancelled);

    void onTestCancelled(long timestamp, String taskId, JobResultBase jobResult, boolean isStopped);
}

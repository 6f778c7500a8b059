package app.telemetry;

/**
 * Hears a test's start and its result, and a job's partial and final results.
 */
public interface ResultListener {
    default void onStart() {
    }

    default void onResult(IcmpTestResult result) {
    }

    /** A job's result while it is still running. */
    default void onPartialResult(String type, JobResultBase result) {
    }

    /** A job's final result. */
    default void onFinalResult(String type, JobResultBase result) {
    }
}

package app.telemetry;

/**
 * Callbacks for a result event, a stop and a pause.
 */
public interface Lifecycle {
    void onEvent(ThroughputUploadTestResult value);

    void onStop();

    void onPause();
}

/*
 * Gets start, stop and throughput download result callbacks.
 */
package app.telemetry;

public interface TestLifecycleListener {
    void onStart();

    void onResult(ThroughputDownloadResult2 result);

    void onStop();
}

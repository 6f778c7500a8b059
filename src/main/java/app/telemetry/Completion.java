/*
 * Callback with one no-argument method, onDone, that signals some work has finished.
 */
package app.telemetry;

public interface Completion {
    void onDone();
}

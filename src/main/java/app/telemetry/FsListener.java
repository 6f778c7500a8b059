/*
 * Callback contract for start, stop and update events, each carrying an ExecutionContext.
 */
package app.telemetry;

public interface FsListener {
    void onStarted(ExecutionContext cellEvent);

    void onStopped(ExecutionContext cellEvent);

    void onUpdated(ExecutionContext cellEvent, boolean didReport);
}

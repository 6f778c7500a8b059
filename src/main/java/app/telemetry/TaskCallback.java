package app.telemetry;

/**
 * Receives the outcome of an asynchronous task.
 */
public interface TaskCallback {
    void onFailure(Exception exception);

    void onResult(String result, TraceEvent.Attribute[] attributes);

    void onComplete();
}
